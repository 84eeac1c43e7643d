/*
 * Drives the photo editor end to end under Robolectric: each test starts MainActivity the way the
 * app does, through the launcher's pick result or an intent carrying isfrom and a path or list
 * position, then acts on its views with synthetic touches and clicks. Photos are written to the
 * emulated external storage by photo(), remote ones come from a local HTTP server reached through
 * the JVM proxy properties, and results are read back as pixels of the captured canvas or of shown
 * bitmaps. Every UI step is followed by idling the main looper so posted work runs before the
 * assertions; work on other threads is waited for with await().
 */
package raldano.makeupart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

/** The editor, through the activities as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorTest {

    /** A photo file, its left half one colour and its right half another. */
    static File photo(String name, int width, int height, int left, int right) throws Exception {
        // Fills the whole bitmap with the right colour first, then overwrites columns 0 to width/2
        // - 1 with the left colour; for width 64 that is columns 0 to 31.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        new Canvas(bitmap).clipRect(0, 0, width / 2, height);
        for (int x = 0; x < width / 2; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, left);
        // The name may hold folders, such as FunnyPhotoEditor/.eyemakeups/soft.png, so the parent
        // folders are made before writing.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A .jpg name gives a JPEG at quality 100, which can still shift colours slightly, so
            // the JPEG checks use thresholds; any other name gives a lossless PNG.
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the photo in the launcher and opens the editor that its result starts. */
    static MainActivity openFromLauncher(Uri picked) {
        // setup() runs the launcher through create, start and resume so its buttons exist and can
        // be clicked.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.gallery).performClick();
        // The gallery button must start a pick for result; its intent is kept so the result can be
        // matched to it.
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked Uri comes back as the result's data, which makes the launcher start the
        // editor.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        // Drops anything else the launcher queued after the editor intent.
        shadowOf(launcher).clearNextStartedActivities();
        return open(editor);
    }

    static MainActivity open(Intent editor) {
        // The editor is built with the given intent, so its extras decide where the photo comes
        // from.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        // Idled so the photo loading the editor posts during setup has run before the caller looks
        // at the views.
        idle();
        return activity;
    }

    static MainActivity openRedBlue() throws Exception {
        return openFromLauncher(Uri.fromFile(photo("redblue.png", 64, 48, Color.RED, Color.BLUE)));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while other threads work. */
    static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Up to 200 rounds of 25 ms, about five seconds, each sleeping so other threads progress
        // and then idling the main looper so their posted results are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Checked once more after the loop so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    static void touch(View view, int action, float... xy) {
        // The varargs hold x,y pairs, one per finger with pointer ids 0, 1 and so on; an odd
        // trailing value is ignored because n rounds down.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the pointer count n must match the arrays;
        // the action may carry a pointer index for ACTION_POINTER_DOWN or UP.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A tap as a finger gives it, for the buttons that act on touch. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    static int canvasPixel(MainActivity editor, float fx, float fy) {
        // Captures the editor's canvas view as a bitmap and reads the pixel at the given
        // fractions, e.g. fx 0.6 on a 300-pixel-wide shot reads column 180.
        Bitmap shot = MainActivity.captureView(editor.findViewById(R.id.mid_relative));
        return shot.getPixel((int) (shot.getWidth() * fx), (int) (shot.getHeight() * fy));
    }

    static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws a ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Installs an app of the package that takes ACTION_SEND of image/png, as the share grids look them up. */
    static void installShareApp(String app) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".Send";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = app;
        info.nonLocalizedLabel = app;
        // Registered for exactly this intent, ACTION_SEND with type image/png, so only lookups by
        // that intent find the app.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), info);
    }

    /** Asks the item list for an item and hands back its result, as ListActivity does. */
    static TouchImageView addItem(MainActivity editor, int group, int position) {
        tap(editor.findViewById(R.id.items));
        // The editor must start ListActivity for result; keeping the request lets the reply below
        // be routed back to it.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ListActivity.class.getName(), request.intent.getComponent().getClassName());
        // group and stickerposition pick the item, e.g. group 0, position 0 must match the
        // eyemakeup_1 drawable in a test below.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("group", group).putExtra("stickerposition", position));
        idle();
        ViewGroup canvas = editor.findViewById(R.id.mid_relative);
        // The new item is taken to be the canvas's last child, so this relies on items being
        // appended after the views already there.
        return (TouchImageView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    // A photo picked in the launcher's gallery (a content Uri, isfrom 2) opens turned by its EXIF rotation.
    @Test
    public void pickedPhotoOpensTurnedByItsExif() throws Exception {
        // 64 x 32 with red on the left; ROTATE_90 in the EXIF means the editor should turn it so
        // red ends up on top.
        File file = photo("turned.jpg", 64, 32, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        // Installed before the resolver is used, since the insert and write below depend on it.
        raldano.makeupart.host.MediaStoreHost.install();
        Uri picked = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues());
        try (java.io.OutputStream out = resolver.openOutputStream(picked)) {
            // The JPEG bytes, EXIF included, are copied into the new entry so the editor reads
            // them through the content Uri.
            java.nio.file.Files.copy(file.toPath(), out);
        }
        MainActivity editor = openFromLauncher(picked);
        Bitmap shown = shown((ImageView) editor.findViewById(R.id.image));
        // Turned, the picture is 32 wide and 64 high; 8 x 16 is a quarter of each side.
        assertEquals(8, shown.getWidth());
        assertEquals(16, shown.getHeight());
        // Row 2 of 16 is near the top, which holds the old left half, red; row 13 near the bottom
        // holds blue.
        assertTrue(Color.red(shown.getPixel(4, 2)) > 200);
        assertTrue(Color.blue(shown.getPixel(4, 13)) > 200);
        // The canvas agrees: 30% of the way down lies in the red top.
        int top = canvasPixel(editor, 0.5f, 0.3f);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 50);
    }

    // A photo path (isfrom 1) above 3320 px is subsampled towards 1000 px.
    @Test
    public void largePhotoPathIsSubsampled() throws Exception {
        // 3400 wide, past the limit, and only 8 high so the bitmap stays small.
        File file = photo("wide.png", 3400, 8, Color.RED, Color.BLUE);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity editor = open(intent.putExtra("isfrom", 1).putExtra("path", file.getAbsolutePath()));
        // 850 is 3400 divided by 4, where halving only once would give 1700.
        assertEquals(850, shown((ImageView) editor.findViewById(R.id.image)).getWidth());
    }

    /** Serves one PNG of the colour at /photo.png through the host named in the URL, via a local proxy. */
    static MainActivity openRemote(int isfrom, java.util.List<String> urls, int color) throws Exception {
        // Port 0 lets the system pick a free port, read back below for the proxy setting; backlog
        // 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // One handler for every path: only a path ending in /photo.png gets the PNG with 200,
        // anything else gets a short 404 body.
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().toString().endsWith("/photo.png");
            byte[] body = found ? png.toByteArray() : "not found".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The old proxy settings are kept so the finally block can put them back, null meaning the
        // property was unset.
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        // Pointing the JVM's HTTP proxy at the local server sends the requests for the example
        // host there, so no real network is needed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // The list is a shared static that the editor reads; it is refilled so position 1 is
            // the URL under test.
            urls.clear();
            urls.add("http://www.stickerhost.example/other.png");
            // Colour 0 asks for missing.png, which the server answers with 404, to exercise the
            // failure path.
            urls.add("http://www.stickerhost.example/" + (color == 0 ? "missing.png" : "photo.png"));
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("isfrom", isfrom).putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 1);
            MainActivity editor = open(intent);
            ImageView image = editor.findViewById(R.id.image);
            // A failure is waited for as any toast; a success as the shown bitmap's pixel (4, 4)
            // matching the served colour.
            await(() -> color == 0 ? ShadowToast.getTextOfLatestToast() != null
                    : image.getDrawable() instanceof BitmapDrawable && shown(image).getPixel(4, 4) == color);
            return editor;
        } finally {
            // The server stays up until the wait is over, and it is stopped and the properties
            // restored even when the wait fails.
            server.stop(0);
            if (host == null) System.clearProperty("http.proxyHost"); else System.setProperty("http.proxyHost", host);
            if (port == null) System.clearProperty("http.proxyPort"); else System.setProperty("http.proxyPort", port);
        }
    }

    // A remote photo (isfrom 3) is loaded by the image loader from its list.
    @Test
    public void remotePhotoIsLoadedFromItsList() throws Exception {
        MainActivity editor = openRemote(3, FacebookFragment.imageUrls, Color.GREEN);
        // The loading indicator must be hidden again once the image is shown.
        assertEquals(View.GONE, editor.findViewById(R.id.loading).getVisibility());
    }

    // A remote photo that fails (other isfrom, the search results) is toasted.
    @Test
    public void remotePhotoFailureIsToasted() throws Exception {
        MainActivity editor = openRemote(5, GoogleSearchFragment.searchResults, 0);
        // The toast text is compared exactly, so changing the editor's error message breaks this
        // check.
        assertEquals("Input/Output error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.loading).getVisibility());
    }

    // The rotate button hands the photo to touch; a drag moves it and undo (R) puts it back.
    @Test
    public void rotatedPhotoMovesByTouchAndUndoes() throws Exception {
        MainActivity editor = openRedBlue();
        // Rotate puts the photo into otherImage, which takes the touches from here on.
        editor.findViewById(R.id.rotate).performClick();
        idle();
        View photo = editor.findViewById(R.id.otherImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // 0.6 across lies in the blue right half before any move.
        int before = canvasPixel(editor, 0.6f, 0.5f);
        assertEquals(Color.BLUE, before);
        // A 100-pixel drag to the right brings the red half under the 0.6 point.
        touch(photo, MotionEvent.ACTION_DOWN, 100, 200);
        touch(photo, MotionEvent.ACTION_MOVE, 200, 200);
        assertEquals(Color.RED, canvasPixel(editor, 0.6f, 0.5f));
        // A touch tap, since undo acts on touch; it restores the position from before the drag.
        tap(editor.findViewById(R.id.undo));
        assertEquals(Color.BLUE, canvasPixel(editor, 0.6f, 0.5f));
        // With nothing left to undo, the button is no longer clickable.
        assertFalse(editor.findViewById(R.id.undo).isClickable());
        // pressed again, two fingers that swap places turn it half round about the middle
        editor.findViewById(R.id.rotate).performClick();
        idle();
        touch(photo, MotionEvent.ACTION_DOWN, 100, 300);
        // Second finger down at pointer index 1, shifted into the action's pointer-index bits.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300);
        // The fingers swap x, so the line between them turns 180 degrees about its midpoint at x
        // 150 and the halves swap sides.
        touch(photo, MotionEvent.ACTION_MOVE, 200, 300, 100, 300);
        assertEquals(Color.RED, canvasPixel(editor, 0.6f, 0.5f));
        assertEquals(Color.BLUE, canvasPixel(editor, 0.4f, 0.5f));
    }

    // An item from the list lands on the canvas; the red bar recolours it, yes keeps it
    // and undo of I reopens its bars with the kept levels.
    @Test
    public void itemIsAddedRecolouredKeptAndReopened() throws Exception {
        MainActivity editor = openRedBlue();
        // The reference pixel is read straight from the drawable, so the item must first appear
        // unchanged.
        int original = BitmapFactory.decodeResource(editor.getResources(), R.drawable.eyemakeup_1).getPixel(48, 48);
        TouchImageView item = addItem(editor, 0, 0);
        assertEquals(original, shown(item).getPixel(48, 48));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_relative2).getVisibility());
        // The colour button shows the bars; the red bar at 0 should zero the red byte.
        editor.findViewById(R.id.color).performClick();
        ((android.widget.SeekBar) editor.findViewById(R.id.sb_red)).setProgress(0);
        // Masking with 0xFF00FFFF clears bits 16 to 23, the red channel in Android's ARGB ints,
        // keeping alpha, green and blue.
        assertEquals(original & 0xFF00FFFF, shown(item).getPixel(48, 48));
        // Pressed again it hides the bars, and yes then fixes the item, which disables it.
        editor.findViewById(R.id.color).performClick();
        editor.findViewById(R.id.yes).performClick();
        assertFalse(item.isEnabled());
        // Undo of the kept item enables it and shows its panel again, with the red level still at
        // 0.
        tap(editor.findViewById(R.id.undo));
        assertTrue(item.isEnabled());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_relative2).getVisibility());
        assertEquals(original & 0xFF00FFFF, shown(item).getPixel(48, 48));
    }

    // The colour bars recolour an item's half-transparent pixels, not blend them over the originals.
    @Test
    public void halfTransparentItemIsRecolouredCleanly() throws Exception {
        // Alpha 128 and full red in both halves, so every pixel is the same half-transparent red.
        int halfRed = Color.argb(128, 255, 0, 0);
        // Written to the sticker folder; position 7 of group 0 is expected to read this file.
        photo("FunnyPhotoEditor/.eyemakeups/soft.png", 20, 10, halfRed, halfRed);
        MainActivity editor = openRedBlue();
        TouchImageView item = addItem(editor, 0, 7);
        editor.findViewById(R.id.color).performClick();
        ((android.widget.SeekBar) editor.findViewById(R.id.sb_red)).setProgress(0);
        // Alpha stays 128 and red drops to 0; a blend over the original would leave red behind.
        assertEquals(Color.argb(128, 0, 0, 0), shown(item).getPixel(5, 5));
    }

    // Flip mirrors an item (here one downloaded to storage), the scale panel's modes
    // pinch one axis, and its reset takes the pinch back.
    @Test
    public void itemFlipsAndScalesByMode() throws Exception {
        // 20 x 10, red on columns 0 to 9 and transparent on 10 to 19.
        photo("FunnyPhotoEditor/.eyemakeups/half.png", 20, 10, Color.RED, Color.TRANSPARENT);
        MainActivity editor = openRedBlue();
        TouchImageView item = addItem(editor, 0, 7);
        assertEquals(Color.RED, shown(item).getPixel(2, 5));
        // Mirroring maps column x to 19 - x, so red column 2 becomes column 17 and column 2 turns
        // transparent.
        editor.findViewById(R.id.flip).performClick();
        assertEquals(Color.TRANSPARENT, shown(item).getPixel(2, 5));
        assertEquals(Color.RED, shown(item).getPixel(17, 5));
        // A copy of the matrix before scaling, kept for checking reset while the item's own matrix
        // keeps changing.
        Matrix placed = new Matrix(item.matrix);
        tap(editor.findViewById(R.id.scale));
        // Horizontal mode lets a pinch scale only x.
        editor.findViewById(R.id.horizontal).performClick();
        touch(item, MotionEvent.ACTION_DOWN, 100, 100);
        // Fingers at 100 and 150 span 50 pixels; moving the first to 50 makes the span 100, a
        // factor of 2 in x.
        touch(item, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        touch(item, MotionEvent.ACTION_MOVE, 50, 100, 150, 100);
        float[] values = new float[9];
        item.matrix.getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
        // y stays at 1 because only x is scaled in this mode.
        assertEquals(1f, values[Matrix.MSCALE_Y], 0.01f);
        // Reset must give back exactly the matrix from before the pinch.
        editor.findViewById(R.id.scale_reset).performClick();
        assertEquals(placed, item.matrix);
        // Cancel leaves the scale panel and returns to the item's panel.
        editor.findViewById(R.id.scale_cancel).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_relative2).getVisibility());
    }

    // Save writes the canvas as creations/Creations-N.png.
    @Test
    public void saveWritesTheCanvas() throws Exception {
        MainActivity editor = openRedBlue();
        // Opens the options panel, where save sits.
        editor.findViewById(R.id.show_options121).performClick();
        editor.findViewById(R.id.save).performClick();
        idle();
        // Only names of the form Creations-<digits>.png are counted, so other files in the folder
        // don't matter.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "FunnyPhotoEditor/creations")
                .listFiles((dir, name) -> name.matches("Creations-\\d+\\.png"));
        // Exactly one such file is expected, so the storage must start without earlier creations.
        assertEquals(1, saved.length);
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
        // A quarter across and half down lies in the red left half of the photo.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2));
    }

    // The wallpaper is written and stored, the live wallpaper screen opens when the
    // panel has slid out, and SunsetClock draws the stored picture.
    @Test
    public void wallpaperIsStoredAndDrawnBySunsetClock() throws Exception {
        MainActivity editor = openRedBlue();
        editor.findViewById(R.id.show_options121).performClick();
        editor.findViewById(R.id.wall).performClick();
        idle();
        File folder = new File(Environment.getExternalStorageDirectory(), "FunnyPhotoEditor");
        // The wallpaper is written in two places: a hidden .wallpaper copy and the creations path
        // kept in the preference.
        assertTrue(new File(folder, ".wallpaper/wallpaper.png").exists());
        String stored = PreferenceManager.getDefaultSharedPreferences(editor).getString("bgImagePref", null);
        assertEquals(new File(folder, "creations/wallpaper.png").getAbsolutePath(), stored);
        // Up to 40 steps of 50 ms, about two seconds, advancing the clock and drawing the window
        // each step so the panel's slide-out can run and end before the live wallpaper screen is
        // started.
        for (int frame = 0; frame < 40 && shadowOf(editor).peekNextStartedActivityForResult() == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            MainActivity.captureView(editor.getWindow().getDecorView());
        }
        Intent live = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, live.getAction());
        // The change request must name SunsetClock as the wallpaper to offer.
        assertEquals(new ComponentName(editor, SunsetClock.class),
                live.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        Bitmap screen = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // The service draws the stored picture into a 40 x 60 canvas; x 10 and x 30 of 40 must
        // show the photo's red and blue halves.
        Robolectric.setupService(SunsetClock.class).drawPicture(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(10, 30));
        assertEquals(Color.BLUE, screen.getPixel(30, 30));
    }

    // The share grid lists the installed apps of the fixed list, and a tap sends the
    // canvas, put into the media store, to that app.
    @Test
    public void shareSendsTheCanvasToTheTappedApp() throws Exception {
        // Installed so the canvas can be put into the media store for sending.
        raldano.makeupart.host.MediaStoreHost.install();
        installShareApp("com.whatsapp");
        // An app outside the fixed list, which the grid must leave out.
        installShareApp("com.example.unlisted");
        MainActivity editor = openRedBlue();
        GridView grid = editor.findViewById(R.id.options_grid);
        // Only com.whatsapp is both installed and listed, giving one entry.
        assertEquals(1, grid.getAdapter().getCount());
        editor.findViewById(R.id.show_options121).performClick();
        // The send may come after background work, so it is awaited rather than read at once.
        grid.performItemClick(null, 0, 0);
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri is read back through the content resolver and decoded.
        Bitmap image = BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(stream));
        int left = image.getPixel(image.getWidth() / 4, image.getHeight() / 2);
        // Bounds rather than an exact colour, so small changes on the way through the media store
        // do not fail it.
        assertTrue(Color.red(left) > 240 && Color.blue(left) < 16);
    }

    // Back closes what is open, by state: the share panel, then a new item, then the editor.
    @Test
    public void backClosesWhatIsOpen() throws Exception {
        MainActivity editor = openRedBlue();
        editor.findViewById(R.id.show_options121).performClick();
        // Back with the share panel open only hides it.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.show_options).getVisibility());
        // Group 1, position 0 is added as a fourth child of the canvas.
        addItem(editor, 1, 0);
        ViewGroup canvas = editor.findViewById(R.id.mid_relative);
        assertEquals(4, canvas.getChildCount());
        // Back now removes the unkept item and brings back the bottom bar.
        editor.onBackPressed();
        assertEquals(3, canvas.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_relative1).getVisibility());
        assertFalse(editor.isFinishing());
        // With nothing open, back finishes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
