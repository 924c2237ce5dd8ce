package me.welretor.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's one Picasso, built on the application context.
 */
public class PicassoHelper {
    private static Picasso sPicasso;

    public static synchronized Picasso with(Context context) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return sPicasso;
    }
}
