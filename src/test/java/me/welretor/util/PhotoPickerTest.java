/*
 * Robolectric test of PhotoPicker, built on a live activity. Its handler records, in order, each
 * image Uri that finally comes out. In the photo dialog, item 0 is the gallery and item 1 is the
 * camera. If permissions are missing, choosing one asks for them first, and only the permission
 * answer starts the intent. Gallery, share and camera results each start the crop activity on the
 * image, and a crop result hands the cropped Uri to the handler. Each result is delivered with
 * RESULT_OK, and every failure ends in a toast. Because the helpers read the shadow's queue of
 * started activities, each started activity must be taken exactly once.
 */
package me.welretor.util;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.*;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.CropFragment;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /**
     * Set up fully, so that the dialogs it shows and the activities it starts are recorded by its
     * shadow.
     */
    private final AppCompatActivity mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<Uri> mHandled = new ArrayList<>();
    /**
     * Appends each Uri the picker delivers, so the list shows both what came out and in what
     * order.
     */
    private final PhotoPicker mPicker = new PhotoPicker(mActivity, mHandled::add);

    /**
     * Returns null when the choice asked for permissions instead of starting an activity.
     */
    private IntentForResult chooseInDialog(int item) {
        mPicker.showSelectPhotoDialog("photo", MetricBuilder.create());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(mActivity).getNextStartedActivityForResult();
    }

    /** The system's answer to the last request: every asked permission granted but the denied one. */
    private void answer(int requestCode, String[] asked, String denied) {
        // The permission sets are compared as sets, because the order of the request is not fixed.
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(new HashSet<>(Arrays.asList(asked)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // Grants follow the order of `asked` and are fed to the picker as the activity would
        // forward them.
        int[] grants = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            grants[i] = asked[i].equals(denied) ? PERMISSION_DENIED : PERMISSION_GRANTED;
        }
        mPicker.onRequestPermissionsResult(requestCode, asked, grants);
    }

    /**
     * Takes the next started activity, which must be the crop request, and returns the image
     * handed to it.
     */
    private Uri cropStarted() {
        IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.CROP_PICTURE, crop.requestCode);
        return crop.intent.getParcelableExtra(CropFragment.IMAGE_URI_KEY);
    }

    /**
     * A null toast means that no toast may appear. The toasts are then reset, so each call sees
     * only its own.
     */
    private void result(int requestCode, Intent data, Integer toast) {
        mPicker.handleOnActivityResult(requestCode, Activity.RESULT_OK, data);
        assertEquals(toast == null ? null : mActivity.getString(toast), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void permissionsAskedThenGalleryAndCameraStarted() {
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        chooseInDialog(0);
        // Read storage denied: nothing starts.
        answer(PhotoPicker.REQUEST_CODE_ASK_PERMISSIONS, storage, READ_EXTERNAL_STORAGE);
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        // The same request is answered again, now with only write denied; read is enough for the
        // gallery to start.
        answer(PhotoPicker.REQUEST_CODE_ASK_PERMISSIONS, storage, WRITE_EXTERNAL_STORAGE);
        IntentForResult gallery = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.SELECT_IMAGE, gallery.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        chooseInDialog(1);
        // The camera asks for three permissions under its own request code; with the camera
        // denied, nothing starts.
        answer(PhotoPicker.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, new String[]{CAMERA, READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE}, CAMERA);
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        // Granted already: the dialog goes straight to the camera.
        shadowOf(mActivity.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        IntentForResult camera = chooseInDialog(1);
        assertEquals(PhotoPicker.TAKE_PICTURE, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to this output Uri. Its result has no data, so the picker must find
        // the picture by that location.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        result(PhotoPicker.TAKE_PICTURE, null, null);
        Uri captured = cropStarted();
        assertEquals("file", captured.getScheme());
        // The crop gets a file Uri that has the same last path segment as the camera output.
        assertEquals(output.getLastPathSegment(), captured.getLastPathSegment());
    }

    @Test
    public void pickedSharedAndDownloadedImagesGoThroughCropToTheHandler() throws Exception {
        Uri file = Uri.parse("file:///sdcard/a.jpg");
        Uri local = Uri.parse("content://" + mActivity.getString(R.string.file_provider_authority) + "/cache/b.jpg");
        // Three picked shapes: data set to a file Uri; an intent whose action is the Uri string,
        // with no data, so the file Uri is expected; and a Uri from the app's own file provider.
        // Each goes to crop unchanged.
        for (Intent picked : new Intent[]{new Intent().setData(file), new Intent(file.toString()), new Intent().setData(local)}) {
            result(PhotoPicker.SELECT_IMAGE, picked, null);
            assertEquals(picked.getData() == null ? file : picked.getData(), cropStarted());
        }
        // A shared picture is read from EXTRA_STREAM.
        result(PhotoPicker.SHARE_PICTURE, new Intent().putExtra(Intent.EXTRA_STREAM, file), null);
        assertEquals(file, cropStarted());

        // An image from another app's provider is first copied in the background to a local file.
        // The loop polls for up to about five seconds, 500 times 10 ms, running the main looper
        // until the crop starts.
        Uri remote = Uri.parse("content://com.google.android.apps.photos.content/p/1");
        shadowOf(mActivity.getContentResolver()).registerInputStream(remote, new ByteArrayInputStream(new byte[]{7}));
        result(PhotoPicker.SELECT_IMAGE, new Intent().setData(remote), null);
        for (int i = 0; i < 500 && shadowOf(mActivity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Uri downloaded = cropStarted();
        // The copy holds the provider's single byte.
        assertArrayEquals(new byte[]{7}, FileUtils.readFileToByteArray(new File(downloaded.getPath())));

        Uri cropped = Uri.parse("content://media/external/images/media/7");
        result(PhotoPicker.CROP_PICTURE, new Intent().putExtra(CropFragment.CROPPED_URI_KEY, cropped), null);
        // A crop result without the cropped Uri shows a toast and hands over the last image sent
        // to crop, the downloaded copy. That is why the handler sees cropped first and downloaded
        // second.
        result(PhotoPicker.CROP_PICTURE, new Intent().putExtra("other", 1), R.string.could_not_crop_picture);
        assertEquals(Arrays.asList(cropped, downloaded), mHandled);

        // A result with no Uri and a provider Uri that cannot be opened both end in the "could not
        // retrieve" toast.
        result(PhotoPicker.SELECT_IMAGE, new Intent(), R.string.could_not_retrieve_photo);
        result(PhotoPicker.SELECT_IMAGE, new Intent().setData(Uri.parse("content://nowhere/1")), R.string.could_not_retrieve_photo);
        // A camera result with no camera started before also ends in that toast, even with a null
        // handler.
        new PhotoPicker(mActivity, null).handleOnActivityResult(PhotoPicker.TAKE_PICTURE, Activity.RESULT_OK, null);
        assertEquals(mActivity.getString(R.string.could_not_retrieve_photo), ShadowToast.getTextOfLatestToast());
        // None of these failures starts the crop.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }
}
