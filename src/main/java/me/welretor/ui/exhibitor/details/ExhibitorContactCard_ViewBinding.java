/*
 * Binds the contact card's root layout field to the view with its id on construction and clears it
 * again on unbind.
 */
package me.welretor.ui.exhibitor.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import me.welretor.R;

public class ExhibitorContactCard_ViewBinding implements Unbinder {

  private ExhibitorContactCard target;

  @UiThread
  public ExhibitorContactCard_ViewBinding(ExhibitorContactCard target, View source) {
    this.target = target;

    // Throws if the source has no view with this id or that view is not a LinearLayout.
    target.mRootLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.contact_card_root_layout,
            "field 'mRootLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExhibitorContactCard target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the field, so a second unbind hits the check above and throws.
    this.target = null;

    target.mRootLayout = null;
  }
}
