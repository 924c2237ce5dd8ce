/*
 * Binds the crop_image_view view into CropFragment.mCropImageView from the inflated layout and
 * clears it on unbind. The lookup fails if the layout has no such view, and a second unbind
 * throws.
 */
package me.welretor.image;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.theartofdev.edmodo.cropper.CropImageView;

import me.welretor.R;

public class CropFragment_ViewBinding implements Unbinder {

  private CropFragment target;

  @UiThread
  public CropFragment_ViewBinding(CropFragment target, View source) {
    this.target = target;

    target.mCropImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.crop_image_view,
            "field 'mCropImageView'", CropImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CropFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mCropImageView = null;
  }
}
