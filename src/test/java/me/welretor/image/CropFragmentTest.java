/*
 * Tests the crop screen, loading an image file URI through startAndLoad, which pumps the main
 * looper until the crop view shows or the activity finishes. A loaded 200×100 image gives a square
 * crop, and the done menu item ends the activity with RESULT_OK and the URI of a written file. A
 * file that does not exist makes the activity finish with RESULT_CANCELED.
 */
package me.welretor.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import me.welretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    private static CropFragmentActivity startAndLoad(File image) throws InterruptedException {
        CropFragmentActivity activity = Robolectric.buildActivity(CropFragmentActivity.class,
                CropFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(image))).setup().get();
        View view = activity.findViewById(R.id.crop_image_view);
        // Stops once the crop view is visible or the activity is finishing, after at most 500
        // rounds; the real sleep lets other threads progress, and idleFor advances the main
        // looper's clock by 10 ms.
        for (int i = 0; i < 500 && view.getVisibility() != View.VISIBLE && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return activity;
    }

    @Test
    public void loadedImageCroppedSquareOrFailedLoadCancelled() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 200×100 image is not square, so equal sides in the crop show that the crop enforces a
        // square shape.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", image);
        CropFragmentActivity activity = startAndLoad(image);
        CropImageView cropView = activity.findViewById(R.id.crop_image_view);
        assertEquals(View.VISIBLE, cropView.getVisibility());
        Bitmap cropped = cropView.getCroppedImage();
        assertEquals(cropped.getWidth(), cropped.getHeight());

        shadowOf(activity).clickMenuItem(R.id.crop_done_menu_item);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getParcelableExtra(CropFragment.CROPPED_URI_KEY);
        assertTrue(new File(result.getPath()).exists());

        // This file is never written, so loading fails.
        CropFragmentActivity failed = startAndLoad(new File(image.getParent(), "missing.png"));
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }
}
