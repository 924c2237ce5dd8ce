package me.welretor.image;

import static org.robolectric.Shadows.shadowOf;
import android.net.Uri;
import android.os.Looper;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import me.welretor.util.PicassoHelper;

@RunWith(RobolectricTestRunner.class)
public class CropDebugTest {
    @Test
    public void debug() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", image);
        CropFragmentActivity activity = Robolectric.buildActivity(CropFragmentActivity.class,
                CropFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(image))).setup().get();
        CropFragment f = (CropFragment) activity.getSupportFragmentManager().getFragments().get(0);
        java.lang.reflect.Field fld = CropFragment.class.getDeclaredField("mDoneMenuItem"); fld.setAccessible(true);
        for (int i = 0; i < 100; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); }
        System.out.println("MENU " + fld.get(f));
        System.out.println("SNAP " + PicassoHelper.with(activity).getSnapshot());
        PicassoHelper.with(activity).setLoggingEnabled(true);
        PicassoHelper.with(activity).load(Uri.fromFile(image)).resize(320, 470).centerInside().into(new com.squareup.picasso.Target() {
            public void onBitmapLoaded(android.graphics.Bitmap b, com.squareup.picasso.Picasso.LoadedFrom from) { System.out.println("LOADED " + b.getWidth()); }
            public void onBitmapFailed(Exception e, android.graphics.drawable.Drawable d) { System.out.println("FAILED " + e); e.printStackTrace(System.out); }
            public void onPrepareLoad(android.graphics.drawable.Drawable d) { System.out.println("PREPARE"); }
        });
        for (int i = 0; i < 100; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); }
        System.out.println("SNAP " + PicassoHelper.with(activity).getSnapshot());
        Thread t = new Thread(() -> { try { System.out.println("GOT " + PicassoHelper.with(activity).load(Uri.fromFile(image)).get()); } catch (Throwable e) { System.out.println("THROWN " + e); e.printStackTrace(System.out); } });
        t.start(); t.join();
        System.out.println("UPTIME " + android.os.SystemClock.uptimeMillis());
        for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) { System.out.println("LOOPER " + l.getThread().getName()); if (l != Looper.getMainLooper()) shadowOf(l).idle(); }
        for (int i = 0; i < 10; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); }
        for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) System.out.println("LOG " + l.tag + " " + l.msg + " " + l.throwable);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) if (e.getKey().getName().contains("icasso")) { System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState()); for (StackTraceElement st : e.getValue()) System.out.println("   " + st); }
    }
}
