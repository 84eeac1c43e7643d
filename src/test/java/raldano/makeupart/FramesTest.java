/*
 * Drives the frames screen under Robolectric: it is opened from the launcher's Frames button, a
 * photo is picked for the frame's slot and passed through the CropImage cropper, and the result is
 * checked as pixels drawn by the views. Touch helpers build one- and two-finger events to move,
 * pinch and long-press the slot, and share, save and wallpaper are checked through the files,
 * preferences and started intents they leave. Frames.selectedFrame is static and read when the
 * screen opens, so tests that set it put it back to 0.
 */
package raldano.makeupart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldano.makeupart.EditorTest.await;
import static raldano.makeupart.EditorTest.idle;
import static raldano.makeupart.EditorTest.installShareApp;
import static raldano.makeupart.EditorTest.touch;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import raldano.makeupart.cropping.CropImage;
import raldano.makeupart.host.MediaStoreHost;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /** The launcher's Frames button, followed to a started FramesActivity1. */
    private FramesActivity1 openFrames() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        launcher.findViewById(R.id.frames).performClick();
        // The Frames button must start FramesActivity1; that same intent is then used to build the
        // activity, so its extras reach it.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FramesActivity1.class.getName(), intent.getComponent().getClassName());
        FramesActivity1 frames = Robolectric.buildActivity(FramesActivity1.class, intent).setup().get();
        // Idled so work posted during setup has run before the views are read.
        idle();
        return frames;
    }

    private static int pixel(View view, int x, int y) {
        // The view must have been laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing a parent includes its children, so midRelative shows the frame over the photo
        // slot.
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void launcherOpensFramesAndGalleryChangesFrame() {
        // Static, so it is set before opening; index 2 selects the third frame drawable,
        // funny_frames_3.
        Frames.selectedFrame = 2;
        FramesActivity1 frames = openFrames();
        assertEquals(R.drawable.funny_frames_3, shadowOf(frames.frameView.getDrawable()).getCreatedFromResId());
        // The slot is expected to sit turned by 10 degrees for this frame.
        assertEquals(10f, frames.photoView.getRotation(), 0);
        Gallery gallery = frames.gallery;
        assertEquals(12, gallery.getAdapter().getCount());
        View mid = frames.findViewById(R.id.midRelative);
        // Each of the 12 gallery entries i must show funny_frames_(i + 1), found by name rather
        // than by a fixed id.
        for (int i = 0; i < 12; i++) {
            gallery.performItemClick(null, i, i);
            idle();
            assertEquals(frames.getResources().getIdentifier("funny_frames_" + (i + 1), "drawable", frames.getPackageName()),
                    shadowOf(frames.frameView.getDrawable()).getCreatedFromResId());
            // the photo slot shows through the frame's window, the frame covers the corner
            View slot = frames.photoView;
            // A point 3/20 across the slot at its vertical middle, e.g. x = left + 60 for a
            // 400-wide slot, must show the empty slot's Olive.
            int x = slot.getLeft() + slot.getWidth() * 3 / 20, y = (slot.getTop() + slot.getBottom()) / 2;
            assertEquals("frame " + i, frames.getColor(R.color.Olive), pixel(mid, x, y));
            // Alpha 255 at (1, 1) is checked for every one of the 12 frames.
            assertEquals("frame " + i, 255, Color.alpha(pixel(mid, 1, 1)));
        }
        // Put back to the default so later tests open the first frame.
        Frames.selectedFrame = 0;
    }

    /** Red, give or take the JPEG's loss. */
    private static boolean isRed(int pixel) {
        // Red above 200 and blue under 60, e.g. 230, 10, 20 passes while 150, 0, 0 does not.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    /** A 400 x 200 picture, red on its left half and blue on its right, as a file Uri. */
    private static Uri makePhoto(Activity activity) throws Exception {
        // 400 x 200 so a 3:2 crop of 300 x 200 fits its full height.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas left = new Canvas(bitmap);
        // Clipping to x 0 to 200 makes drawColor paint only the left half red.
        left.clipRect(0, 0, 200, 200);
        left.drawColor(Color.RED);
        // Written to the activity's cache folder and handed over as a file Uri, as a pick result
        // would carry it.
        File file = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Taps the empty slot, answers the pick with the test's photo and returns the cropper it opens. */
    private static CropImage pick(FramesActivity1 frames) throws Exception {
        // Clicking the empty slot must start the system pick.
        frames.photoView.performClick();
        Intent pick = shadowOf(frames).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result's data is the photo Uri; the frames screen then starts the cropper with it.
        shadowOf(frames).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(makePhoto(frames)));
        Intent crop = shadowOf(frames).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The cropper is built from that exact intent, so its extras, such as image-path, are the
        // ones the frames screen sent.
        return Robolectric.buildActivity(CropImage.class, crop).setup().get();
    }

    /** Hands the cropper's result back to the frames. */
    private static void returnCrop(FramesActivity1 frames, CropImage crop) {
        // The cropper's own intent, result code and result data are replayed to the frames screen,
        // so a save or a discard reaches it as the cropper set it.
        shadowOf(frames).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    @Test
    public void pickedPhotoIsCroppedAndShownInTheFrame() throws Exception {
        FramesActivity1 frames = openFrames();
        CropImage crop = pick(frames);
        // Save writes the crop and finishes the cropper with its result.
        crop.findViewById(R.id.save).performClick();
        assertTrue(crop.isFinishing());
        returnCrop(frames, crop);
        assertTrue(frames.photoView.hasImage);
        Bitmap shown = ((BitmapDrawable) frames.photoView.getDrawable()).getBitmap();
        // The shown bitmap is 420 x 320, the size the cropper writes here.
        assertEquals(420, shown.getWidth());
        assertEquals(320, shown.getHeight());
        // the 3:2 crop starts centred on the 400 x 200 picture: red on its left, blue on its right
        assertTrue(isRed(shown.getPixel(10, 160)));
        assertFalse(isRed(shown.getPixel(410, 160)));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Down, one move, then up, so the gesture's start and end points differ by the drag.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        // Idled after the lift so any redraw or action posted by the gesture has run.
        idle();
    }

    /** Two fingers on a line through (x, y), half a span apart either side, spread from one half span to another. */
    private static void pinch(View view, float x, float y, float from, float to) {
        // The first finger goes down alone at x - from, matching pointer 0's place in twoFingers.
        touch(view, MotionEvent.ACTION_DOWN, x - from, y);
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, from);
        // The spread reaches the final span in two moves, the first 40 pixels wider than from.
        twoFingers(view, MotionEvent.ACTION_MOVE, x, y, from + 40);
        twoFingers(view, MotionEvent.ACTION_MOVE, x, y, to);
        // Pointer 1 lifts before pointer 0, which then ends at x - to.
        twoFingers(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, to);
        touch(view, MotionEvent.ACTION_UP, x - to, y);
        idle();
    }

    private static void twoFingers(View view, int action, float x, float y, float half) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            // Pointer 0 at x - half and pointer 1 at x + half on the same y, e.g. x 200 and half
            // 90 give 110 and 290.
            places[i].x = i == 0 ? x - half : x + half;
            places[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Holds a finger on the view past the long press time, and answers the delete question with which. */
    private static void longPressAndAnswer(View view, int which) {
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        // One second of looper time passes the long-press timeout, so the delete question is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, 20, 20);
        // Clicks the latest dialog's button named by which, e.g. BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void photoMovesAndZoomsByTouchAndLongPressAsksToDelete() throws Exception {
        // Frame 0 is set so the slot's layout is the default one.
        Frames.selectedFrame = 0;
        FramesActivity1 frames = openFrames();
        CropImage crop = pick(frames);
        crop.findViewById(R.id.save).performClick();
        returnCrop(frames, crop);
        MyImageView photo = frames.photoView;
        int y = photo.getHeight() / 2;
        // Before moving, the photo's red left half reaches the slot's left edge.
        assertTrue(isRed(pixel(photo, 5, y)));
        // Dragging 40 pixels right uncovers columns 0 to 39 of the slot, which show Olive, while
        // column 45 now shows the photo's old column 5.
        drag(photo, 50, y, 90, y);
        assertEquals(frames.getColor(R.color.Olive), pixel(photo, 5, y));
        assertTrue(isRed(pixel(photo, 45, y)));
        // spread to twice the span about the middle: the photo's left edge leaves the slot again
        pinch(photo, photo.getWidth() / 2f, y, 90, 250);
        assertTrue(isRed(pixel(photo, 5, y)));

        longPressAndAnswer(photo, DialogInterface.BUTTON_POSITIVE); // NO
        // The first answer keeps the photo in the slot.
        assertTrue(photo.hasImage);
        longPressAndAnswer(photo, DialogInterface.BUTTON_NEGATIVE); // YES
        assertFalse(photo.hasImage);
        // Deleting puts back the plus icon that the empty slot shows.
        assertEquals(R.mipmap.plus, shadowOf(photo.getDrawable()).getCreatedFromResId());
        photo.performClick();
        // An emptied slot asks for a new pick when clicked.
        assertEquals(Intent.ACTION_PICK, shadowOf(frames).getNextStartedActivity().getAction());
    }

    @Test
    public void saveAndWallpaperWriteTheFramedPicture() {
        FramesActivity1 frames = openFrames();
        View options = frames.findViewById(R.id.show_options);
        // Opens the options panel, which must become visible.
        frames.findViewById(R.id.show_options121).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        View save = frames.findViewById(R.id.save);
        // A drag that does not move is a touch tap, which these buttons act on; saving also hides
        // the panel.
        drag(save, 5, 5, 5, 5);
        assertEquals(View.INVISIBLE, options.getVisibility());
        // The folder is AppConfig.folderName under external storage, and exactly one
        // Creations-<digits>.png is expected in it.
        File creations = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName + "/creations");
        String[] saved = creations.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("Creations-\\d+\\.png"));
        Bitmap picture = BitmapFactory.decodeFile(new File(creations, saved[0]).getPath());
        // The saved picture is as wide as the midRelative view, so it is that view drawn.
        assertEquals(frames.findViewById(R.id.midRelative).getWidth(), picture.getWidth());

        frames.findViewById(R.id.show_options121).performClick();
        // Reopened first, since saving hid the panel.
        drag(frames.findViewById(R.id.wall), 5, 5, 5, 5);
        String wallpaper = new File(creations, "wallpaper.png").getPath();
        // The preference holds the creations copy's path, which must decode, and a second copy
        // sits under .wallpaper.
        assertEquals(wallpaper, PreferenceManager.getDefaultSharedPreferences(frames).getString("bgImagePref", null));
        assertNotNull(BitmapFactory.decodeFile(wallpaper));
        assertTrue(new File(creations.getParentFile(), ".wallpaper/wallpaper.png").exists());
        // Two seconds of looper time let the delayed start of the live wallpaper screen happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent live = shadowOf(frames).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, live.getAction());
        ComponentName clock = live.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(SunsetClock.class.getName(), clock.getClassName());
    }

    @Test
    public void cancelledPickOrCropLeavesTheSlotEmpty() throws Exception {
        FramesActivity1 frames = openFrames();
        frames.photoView.performClick();
        // A cancelled pick with null data must start nothing, in particular no cropper.
        shadowOf(frames).receiveResult(shadowOf(frames).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(frames).getNextStartedActivity());
        CropImage crop = pick(frames);
        // Discard finishes the cropper, and its result is replayed like a save's.
        crop.findViewById(R.id.discard).performClick();
        assertTrue(crop.isFinishing());
        returnCrop(frames, crop);
        assertFalse(frames.photoView.hasImage);
        assertEquals(R.mipmap.plus, shadowOf(frames.photoView.getDrawable()).getCreatedFromResId());
        // An empty slot centres the plus icon unscaled.
        assertEquals(ImageView.ScaleType.CENTER, frames.photoView.getScaleType());
    }

    @Test
    public void cropRectangleMovesAndResizesInsideThePicture() throws Exception {
        CropImage crop = pick(openFrames());
        View view = crop.findViewById(R.id.crop_view);
        // The picture is fitted inside the view keeping its shape, scale being the smaller fit,
        // e.g. an 800 x 800 view gives 2 with the picture 200 from the top.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
        // left and top centre it, so picture point (px, py) sits at (left + px * scale, top + py *
        // scale).
        float left = (view.getWidth() - 400 * scale) / 2, top = (view.getHeight() - 200 * scale) / 2;
        // the 300 x 200 rectangle starts at x 50; dragged far left it stops at the picture's edge
        drag(view, left + 200 * scale, top + 100 * scale, left - 100 * scale, top + 100 * scale);
        // its lower right corner, now at (300, 200), is pulled in to (200, 133)
        drag(view, left + 300 * scale, top + 200 * scale, left + 200 * scale, top + 133 * scale);
        // The rectangle now covers picture x 0 to 200 and y 0 to 133, all inside the red half.
        crop.findViewById(R.id.save).performClick();
        // The crop is read back from the path the cropper was asked to write to.
        Bitmap saved = BitmapFactory.decodeFile(crop.getIntent().getStringExtra("image-path"));
        assertEquals(420, saved.getWidth());
        // Both a top-left and a bottom-right pixel are red, so the whole rectangle lies in the red
        // half.
        assertTrue(isRed(saved.getPixel(5, 5)));
        assertTrue(isRed(saved.getPixel(415, 315)));
    }

    @Test
    public void shareSendsTheFramedPictureToTheListedApp() throws Exception {
        // The host is kept to turn the shared Uri back into its file.
        MediaStoreHost host = MediaStoreHost.install();
        installShareApp("com.whatsapp");
        FramesActivity1 frames = openFrames();
        GridView grid = frames.findViewById(R.id.options_grid);
        // Only the installed app from the fixed list shows.
        assertEquals(1, grid.getAdapter().getCount());
        frames.findViewById(R.id.show_options121).performClick();
        grid.performItemClick(null, 0, 0);
        // The send is awaited since it can come after background work.
        await(() -> shadowOf(frames).peekNextStartedActivity() != null);
        Intent shared = shadowOf(frames).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getComponent().getPackageName());
        Bitmap picture = BitmapFactory.decodeFile(host.fileOf(shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The sent picture is as wide as the midRelative view.
        assertEquals(frames.findViewById(R.id.midRelative).getWidth(), picture.getWidth());
    }
}
