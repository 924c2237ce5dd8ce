package me.welretor.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts CropFragment for the image URI of its intent; its result is the cropped image's URI.
 */
public class CropFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(context, CropFragmentActivity.class);
        intent.putExtra(CropFragment.IMAGE_URI_KEY, imageUri);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return CropFragment.createFragment((Uri) getIntent().getParcelableExtra(CropFragment.IMAGE_URI_KEY));
    }
}
