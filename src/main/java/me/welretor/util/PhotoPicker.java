/*
 * Runs the photo flow for an activity or a fragment. A dialog chooses between picking a stored
 * image and taking one with the camera, then the matching permissions are requested and the picker
 * or camera is started for a result. The host must forward onActivityResult and
 * onRequestPermissionsResult to this class. handleOnActivityResult turns each result into an image
 * Uri, downloading remote images first, and opens the crop screen. The cropped Uri, or the
 * uncropped source when cropping returns none, goes to the CroppedPhotoHandler. mOutputFileUri
 * carries the current image between these steps, so only one flow should run at a time.
 */
package me.welretor.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.CropFragmentActivity;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.IImageDownloadedCallback;
import me.welretor.image.Utils;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class PhotoPicker implements PermissionsManager.PermissionGrantedCallback {

    /**
     * Receives the final image Uri; after a crop result without a Uri it gets the uncropped source
     * image instead.
     */
    public interface CroppedPhotoHandler {
        void handleCroppedPhoto(Uri photoUri);
    }
    /**
     * Activity result codes; handleOnActivityResult tells the flows apart only by these values, so
     * they must not clash with other codes the host uses.
     */
    public static final int SELECT_IMAGE = 9991;
    public static final int TAKE_PICTURE = 9992;
    public static final int CROP_PICTURE = 9993;
    public static final int SHARE_PICTURE = 9994;
    /**
     * Permission request codes: 123 leads to the gallery picker and 124 to the camera, in both
     * onRequestPermissionsResult and takeAction.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    private Activity mActivity = null;
    private Fragment mFragment = null;
    private CroppedPhotoHandler mPhotoHandler = null;
    private boolean mCalledFromActivity;
    /**
     * The image currently in the flow. launchTakePhoto sets it to a file Uri for the new photo,
     * and cropImageOrHandle overwrites it with the image being cropped. It is read back on the
     * camera result and as the crop fallback.
     */
    private Uri mOutputFileUri;


    public PhotoPicker(Activity activity, CroppedPhotoHandler photoHandler) {
        mActivity =  activity;
        mOutputFileUri = null;
        mPhotoHandler = photoHandler;
        mCalledFromActivity = true;
    }

    /**
     * Takes the activity from the fragment, so the fragment must already be attached; later
     * activities are started from the fragment.
     */
    public PhotoPicker(Fragment fragment, CroppedPhotoHandler photoHandler) {
        mFragment = fragment;
        mOutputFileUri = null;
        mPhotoHandler = photoHandler;
        mActivity = fragment.getActivity();
    }

    /**
     * The metric is tracked only when the dialog is cancelled and trackingAction is not blank;
     * choosing an item does not track it. metricBuilder must be non-null whenever trackingAction
     * is not blank.
     */
    public void showSelectPhotoDialog(final String trackingAction, final MetricBuilder metricBuilder){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mActivity);

        alertbox.setTitle(R.string.image_select);
        alertbox.setItems(R.array.photo_dialog_items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch(which){

                    // The index follows the order of the photo_dialog_items array: 0 leads to
                    // picking a stored image, 1 to the camera, and any other index does nothing.
                    case 0:
                        askMemoryCardPermission();
                        break;
                    case 1:
                        askCameraPermission();
                        break;
                    default:

                }
            }
        });

        alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (StringUtils.isNotBlank(trackingAction)) {
                    metricBuilder.setMetricType("action").setIdentifier(trackingAction).track();
                }
            }
        });
        alertbox.show();
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();

                // Some pickers return the image Uri as the intent action instead of its data, so
                // the action is parsed when the data is empty.
                if(selectedImageUri == null && data.getAction() != null) {
                    selectedImageUri = Uri.parse(data.getAction());
                }
                if (selectedImageUri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, "_display_name"};
                    String filepath = selectedImageUri.toString();
                    if (filepath.startsWith("content://com.android.gallery3d.provider")) {
                        filepath = filepath.replace("com.android.gallery3d", "com.google.android.gallery3d");
                        selectedImageUri = Uri.parse(filepath);
                    }
                    // Uris from these providers are downloaded to a local copy first, and the Uri
                    // passed to the callback is the one sent to cropping.
                    if (filepath.startsWith("content://com.sec.android.gallery3d.provider")
                             || filepath.startsWith("content://com.google.android.gallery3d")
                             || filepath.startsWith("content://com.google.android.apps.photos.content")
                             || filepath.startsWith("content://com.android.providers.media.documents")
                             || filepath.startsWith("content://com.google.android.apps.docs.storage")) {
                    // Download image, it is hosted elsewhere...
                        DownloadImageTask task = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_));
                        task.setImageDownloadedCallback(new IImageDownloadedCallback() {
                            @Override
                            public void imageDownloaded(Uri uri) {
                                cropImageOrHandle(uri);
                            }
                        });
                        // The download gets the possibly rewritten string, not selectedImageUri.
                        task.execute(filepath);
                    }
                    else if (filepath.startsWith("file:")) {
                        // A file Uri goes straight to cropping without a lookup.
                        cropImageOrHandle(selectedImageUri);
                    }
                    else {
                        // Original image location
                        Cursor cursor = mActivity.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        // The query only checks that the content Uri resolves to at least one row;
                        // no column is read, and a null or empty cursor shows the error toast.
                        if(cursor != null) {
                            if(cursor.moveToFirst()){
                                cropImageOrHandle(selectedImageUri);
                            } else {
                                showErrorToast();
                            }
                            cursor.close();
                        }
                        else {
                            showErrorToast();
                        }
                    }
                } else {
                    showErrorToast();
                }
            }
        } else if (requestCode == TAKE_PICTURE) {
            // mOutputFileUri was set by launchTakePhoto; a capture that is not RESULT_OK is
            // ignored without a message, as in the other branches.
            if (resultCode == Activity.RESULT_OK) {
                if (mOutputFileUri != null) {
                    cropImageOrHandle(mOutputFileUri);
                } else {
                    showErrorToast();
                }
            }
        } else if(requestCode==CROP_PICTURE){
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras =  data.getExtras();
                // The crop screen returns its result Uri in the croppedimageuri extra.
                Uri croppedImageUri = extras.getParcelable("croppedimageuri" );

                if (croppedImageUri != null) {
                    mPhotoHandler.handleCroppedPhoto(croppedImageUri);
                } else {
                    // mOutputFileUri still holds the image given to cropImageOrHandle, so the
                    // handler gets the uncropped picture.
                    Toast.makeText(mActivity, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
                    mPhotoHandler.handleCroppedPhoto(mOutputFileUri);
                }
            }
        } else if (requestCode == SHARE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras =  data.getExtras();
                // Reads the image from the EXTRA_STREAM extra of the result and crops it like a
                // picked image.
                Uri sharedImageUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                if(sharedImageUri != null) {
                    cropImageOrHandle(sharedImageUri);
                } else {
                    showErrorToast();
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       // Both permissions start as they stand now, and only the entries the system reports
       // overwrite them. A permission absent from the result (already granted, or an interrupted
       // request) keeps its current state.
       Map<String, Integer> perms = new HashMap<String, Integer>();
        // Initialize the map with both permissions
        perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE));
        perms.put(android.Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.CAMERA));
        // Fill with actual results from user
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        // Taking a photo needs both storage read and camera granted; seeding both keys above keeps
        // these lookups from unboxing null.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if(perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchTakePhoto();
            } else {
                UIUtils.showSnackBar(mActivity.getResources().getString(R.string.permission_denied), mActivity);
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // Selecting a picture needs only read access to storage.
            if(perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                launchSelectPhoto();
            } else {
                UIUtils.showSnackBar(mActivity.getResources().getString(R.string.memory_card_permssion_denied), mActivity);
            }
        }
    }

    /**
     * Starts the same launch as the granted branch of onRequestPermissionsResult, keyed by the
     * same request codes.
     */
    @Override
    public void takeAction(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                launchTakePhoto();
                break;
            case REQUEST_CODE_ASK_PERMISSIONS:
                launchSelectPhoto();
                break;
        }
    }

    /**
     * A cancelled permission request launches nothing and shows no message.
     */
    @Override
    public void takeCancelAction(int requestCode) {

    }

    /**
     * When built from a fragment, the fragment starts the activity, so the result arrives in the
     * fragment's onActivityResult, which must forward it to handleOnActivityResult.
     */
    private void doCorrectStartActivityForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for any image that can be opened as a stream;
     * the reply comes back under SELECT_IMAGE.
     */
    private void launchSelectPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        doCorrectStartActivityForResult(intent, SELECT_IMAGE);
    }

    private void launchTakePhoto() {
        // The current time in milliseconds in the name gives each capture its own file in external
        // storage, such as user_photo_<millis>.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), "user_photo_" + System.currentTimeMillis() + ".jpg");
        // The camera app writes through a FileProvider Uri, while a plain file Uri for the same
        // file is kept for the later steps.
        Uri outputUri = Utils.getFileProviderUriWithFile(mActivity, file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        doCorrectStartActivityForResult(intent , TAKE_PICTURE);
        // Setting this after the launch still works because the result arrives later;
        // handleOnActivityResult reads it on TAKE_PICTURE.
        mOutputFileUri = Uri.fromFile(file);
    }

    private void cropImageOrHandle(final Uri uri) {
        // Stored before the crop starts so that a crop result without a Uri can fall back to this
        // image.
        mOutputFileUri = uri;
        Intent intent = CropFragmentActivity.createIntent(mActivity, uri);
        doCorrectStartActivityForResult(intent, CROP_PICTURE);
    }

    private void showErrorToast() {
        Toast.makeText(mActivity, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
    }

    /**
     * The camera flow asks for camera and both storage permissions together under code 124; the
     * map values are the labels passed to PermissionsManager.
     */
    private void askCameraPermission() {
        Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(Manifest.permission.CAMERA, mActivity.getResources().getString(R.string.camera));
        permissionMessageMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity.getResources().getString(R.string.memory_card));
        permissionMessageMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Camera");
        PermissionsManager.askMultiplePermissions(permissionMessageMap, mFragment, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, this, mActivity, mActivity.getString(R.string.request_take_picture_permission));
    }

    /**
     * The picking flow asks for storage read and write under code 123.
     */
    private void askMemoryCardPermission() {
        Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity.getResources().getString(R.string.memory_card));
        permissionMessageMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity.getResources().getString(R.string.memory_card));
        PermissionsManager.askMultiplePermissions(permissionMessageMap, mFragment, REQUEST_CODE_ASK_PERMISSIONS, this, mActivity, mActivity.getString(R.string.request_select_picture_permission));
    }

}
