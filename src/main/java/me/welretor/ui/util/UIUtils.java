package me.welretor.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import me.welretor.R;

public class UIUtils {
    private static final double LIGHTER_LIGHTNESS = 92;

    /**
     * The event's primary colour, the action bar's.
     */
    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.action_bar_background);
    }

    public static int getDarkerPrimaryColor(Context context) {
        return ColorUtils.blendARGB(getPrimaryColor(context), Color.BLACK, 0.2f);
    }

    /**
     * The primary colour's hue with the lightness raised in the LAB space, for label backgrounds.
     */
    public static int getLighterPrimaryColorWithLAB(Context context) {
        double[] lab = new double[3];
        ColorUtils.colorToLAB(getPrimaryColor(context), lab);
        return ColorUtils.LABToColor(LIGHTER_LIGHTNESS, lab[1], lab[2]);
    }

    /**
     * A mutated copy of the drawable, tinted, so other users of the resource keep their colour.
     */
    public static Drawable colorImageDrawablesAndMutate(int drawableId, Context context, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static int convertDPtoPX(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSnackBar(String message, Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The JavaScript interface the Twitter sign-in needs is unsafe before API 17.
     */
    public static boolean isTwitterOffForSecurity(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    /**
     * The bitmap rotated as the EXIF data of the image file at imageUri says, or null when it
     * needs no turn or the file can't be read. recycle frees the given bitmap once turned.
     */
    public static Bitmap correctImageOrientation(String imageUri, Bitmap bitmap, boolean recycle) {
        int degrees;
        try {
            degrees = new ExifInterface(Uri.parse(imageUri).getPath()).getRotationDegrees();
        } catch (Exception e) {
            return null;
        }
        if (degrees == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle) {
            bitmap.recycle();
        }
        return rotated;
    }
}
