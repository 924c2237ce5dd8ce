/*
 * Shows an image in a square cropping view and returns the cropped result to the hosting activity.
 * createFragment puts the source URI into the arguments, and onCreate reads it back.
 * onPrepareOptionsMenu disables the done item and starts a Picasso load sized to the screen; the
 * target then shows the oriented bitmap, locks a 1:1 ratio and enables done. Choosing done saves
 * the crop to the media store and finishes the activity with RESULT_OK and the new URI, while a
 * failed load finishes it with RESULT_CANCELED.
 */
package me.welretor.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

import me.welretor.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.PicassoHelper;

import org.apache.commons.lang3.StringUtils;

public class CropFragment extends BaseFragment {

    public static final String IMAGE_URI_KEY = "imageuri";
    /**
     * Result extra under which the cropped image URI is returned; it may hold null when saving
     * failed.
     */
    public static final String CROPPED_URI_KEY = "croppedimageuri";

    private Uri mImageUri;
    /**
     * Set in onAttach and used for Picasso and the content resolver.
     */
    private Context mContext;
    /**
     * Kept so the load target can enable the item once the bitmap arrives.
     */
    private MenuItem mDoneMenuItem;

    @BindView(R.id.crop_image_view) CropImageView mCropImageView;

    public static Fragment createFragment(Uri imageUri) {
        Bundle args = new Bundle();
        args.putParcelable(IMAGE_URI_KEY, imageUri);
        CropFragment fragment = new CropFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUri = getArguments().getParcelable(IMAGE_URI_KEY);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called, and the image
        // would never load.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.cropper,container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.crop_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        //load image from uri into cropper
        mDoneMenuItem = menu.findItem(R.id.crop_done_menu_item);
        // Done stays disabled until the target has put a bitmap into the cropper.
        mDoneMenuItem.setEnabled(false);

        // The load starts here, so each menu preparation, for example after invalidateOptionsMenu,
        // starts it again.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;
        // Scales to fit within the screen: a 4000x3000 photo on a 1080x1920 screen loads at
        // 1080x810, keeping its aspect ratio.
        PicassoHelper.with(mContext).load(mImageUri).resize(width,height).centerInside().into(target);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean eventConsumed = false;

        switch(item.getItemId()) {
            case R.id.crop_done_menu_item:
                Intent resultIntent = new Intent();
                // The extra is null if the view was not bound or the media store insert failed.
                resultIntent.putExtra(CROPPED_URI_KEY,getUriFromCrop());
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
                eventConsumed = true;
                break;
        }
        // Items other than done fall through to the superclass.
        if(!eventConsumed) {
            eventConsumed = super.onOptionsItemSelected(item);
        }

        return eventConsumed;
    }

    @Override
    public String getViewTrackerConstant() {
        return "crop";
    }

    @Override
    protected void trackFragmentView() {
        //no op
    }

    private Uri getUriFromCrop() {
        Uri uriFromCrop = null;
        if(mCropImageView != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap croppedImageBitmap = mCropImageView.getCroppedImage();
            croppedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            try {
                // Stores the crop as a new media store image titled crop; the returned URI string
                // is resolved through Utils into the URI handed back.
                String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), croppedImageBitmap, "crop", null);
                if(StringUtils.isNotEmpty(path)) {
                    uriFromCrop = Utils.getRealPathFromURI(mContext, Uri.parse(path));
                }
            } catch (Exception exception) {
                // Any failure leaves the result null instead of propagating.
                DDLog.e(LogUtils.getTag(getClass()),"Error creating image file",exception);
            }
        }
        return uriFromCrop;
    }

    /**
     * Kept in a field because Picasso holds targets only weakly, so a local target could be
     * collected before the load finishes.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            // Orientation is corrected from the image URI; if that yields null, the bitmap is
            // shown as loaded.
            Bitmap correctedImage = UIUtils.correctImageOrientation(mImageUri.toString(),bitmap, false);

            if(correctedImage != null) {
                mCropImageView.setImageBitmap(correctedImage);
            } else {
                mCropImageView.setImageBitmap(bitmap);
            }

            mCropImageView.setAspectRatio(1, 1);
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setVisibility(View.VISIBLE);
            // Guarded because the field is set only once the menu has been prepared.
            if(mDoneMenuItem != null) {
                mDoneMenuItem.setEnabled(true);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Skipped when the fragment is detached, since getActivity would then return null.
            if(isAdded()) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    };
}
