package raldano.makeupart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import raldano.makeupart.cropping.CropImage;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /** The launcher's Frames button, followed to a started FramesActivity1. */
    private FramesActivity1 openFrames() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        launcher.findViewById(R.id.frames).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FramesActivity1.class.getName(), intent.getComponent().getClassName());
        FramesActivity1 frames = Robolectric.buildActivity(FramesActivity1.class, intent).setup().get();
        idle();
        return frames;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void launcherOpensFramesAndGalleryChangesFrame() {
        Frames.selectedFrame = 2;
        FramesActivity1 frames = openFrames();
        assertEquals(R.drawable.funny_frames_3, shadowOf(frames.frameView.getDrawable()).getCreatedFromResId());
        assertEquals(10f, frames.photoView.getRotation(), 0);
        Gallery gallery = frames.gallery;
        assertEquals(12, gallery.getAdapter().getCount());
        View mid = frames.findViewById(R.id.midRelative);
        for (int i = 0; i < 12; i++) {
            gallery.performItemClick(null, i, i);
            idle();
            assertEquals(frames.getResources().getIdentifier("funny_frames_" + (i + 1), "drawable", frames.getPackageName()),
                    shadowOf(frames.frameView.getDrawable()).getCreatedFromResId());
            // the photo slot shows through the frame's window, the frame covers the corner
            View slot = frames.photoView;
            int x = slot.getLeft() + slot.getWidth() * 3 / 20, y = (slot.getTop() + slot.getBottom()) / 2;
            assertEquals("frame " + i, frames.getColor(R.color.Olive), pixel(mid, x, y));
            assertEquals("frame " + i, 255, Color.alpha(pixel(mid, 1, 1)));
        }
        Frames.selectedFrame = 0;
    }
}
