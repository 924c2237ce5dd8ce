// Stand-in for the cropper library's CropImageView (com.theartofdev.edmodo:android-image-cropper),
// which is not served here: an ImageView whose getCroppedImage() cuts the largest centred part of
// the image that has the set aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap mBitmap;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixedAspectRatio;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
    }

    /**
     * The whole image unless the aspect ratio is fixed.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null || !mFixedAspectRatio) {
            return mBitmap;
        }
        int width = Math.min(mBitmap.getWidth(), mBitmap.getHeight() * mAspectRatioX / mAspectRatioY);
        int height = width * mAspectRatioY / mAspectRatioX;
        return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - width) / 2, (mBitmap.getHeight() - height) / 2, width, height);
    }
}
