/*
 * Renders the launcher once and keeps its pixels, so the phone layout can be looked at without a
 * device. It asserts nothing, so it fails only if startup, the capture or the file write throws.
 */
package raldano.makeupart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: LauncherActivity at a phone's size, written to a screenshot
 * PNG whose path it prints. Run only by `mvn -B test -Dtest=RunApp`; the normal run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().visible().get();
        // Runs the work posted during startup, so the capture shows the settled screen and not its
        // first frame.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap screen = MainActivity.captureView(launcher.getWindow().getDecorView());
        // FileOutputStream needs the target folder to exist already; a screenshot from an earlier
        // run is overwritten.
        File file = new File(System.getProperty("user.dir"), "target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
