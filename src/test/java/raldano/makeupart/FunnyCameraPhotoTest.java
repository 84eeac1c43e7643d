/*
 * Drives the photo screen the way the funny camera launches it: each test writes a real JPEG,
 * starts the activity through create, start and resume with that file's path and isfrom 1, clicks
 * one of its buttons and reads back the intent Robolectric recorded. The photo field ties the
 * written file to the assertions. Every open writes the same file name, so a later open replaces
 * the image an earlier one wrote.
 */
package raldano.makeupart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The photo screen as the funny camera opens it: path and isfrom 1. */
@RunWith(RobolectricTestRunner.class)
public class FunnyCameraPhotoTest {
    /**
     * The file written by the latest open; intent extras and the wallpaper folder are checked
     * against it.
     */
    private File photo;

    private FunnyCameraPhoto open(int width, int height) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName + "/creations");
        folder.mkdirs();
        photo = new File(folder, "Image-7.jpg");
        // A blank bitmap is enough, since only the decoded size and the file's path are checked,
        // never its pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent().putExtra("path", photo.getPath()).putExtra("isfrom", 1);
        // setup() has run create, start and resume, so the photo is already in its view when this
        // returns.
        return Robolectric.buildActivity(FunnyCameraPhoto.class, intent).setup().get();
    }

    private static Bitmap shown(Activity activity) {
        // Assumes the view holds a BitmapDrawable; any other drawable fails this cast rather than
        // an assertion.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.funny_photo)).getDrawable()).getBitmap();
    }

    @Test
    public void showsThePhotoSubsampledAbove3320PixelsAndSharesItThroughTheChooser() throws Exception {
        assertEquals(3320, shown(open(3320, 4)).getWidth());
        FunnyCameraPhoto activity = open(4500, 10);
        // A photo 3320 pixels wide is shown at full width, so the limit includes 3320; one 4500
        // wide comes back 900 wide, a fifth of its width.
        assertEquals(900, shown(activity).getWidth());

        activity.findViewById(R.id.share).performClick();
        // The share button starts a chooser that wraps the send intent, not the send intent
        // itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperStoresThePhotoAndOpensTheLiveWallpaperScreenOnSunsetClock() throws Exception {
        FunnyCameraPhoto activity = open(40, 30);
        activity.findViewById(R.id.setwall).performClick();
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("bgImagePref", null);
        // The wallpaper copy is written beside the photo as wallpaper.png, and the preference
        // holds its full path.
        assertEquals(new File(photo.getParentFile(), "wallpaper.png").getPath(), stored);
        assertTrue(new File(stored).length() > 0);
        // This screen is started for a result, so it is read from the for-result queue rather than
        // from getNextStartedActivity.
        Intent live = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, live.getAction());
        assertEquals(new ComponentName(activity, SunsetClock.class),
                live.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void editorButtonOpensThePhotoInMainActivity() throws Exception {
        FunnyCameraPhoto activity = open(40, 30);
        activity.findViewById(R.id.funny_app).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("raldano.makeupart.MainActivity", editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("isfrom", 0));
        assertEquals(photo.getPath(), editor.getStringExtra("path"));
    }
}
