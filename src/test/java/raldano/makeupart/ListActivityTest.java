/*
 * Exercises the sticker picker against a local HTTP host that serves a cap folder holding a.png
 * and b.png. Each test points the JVM's HTTP proxy at that host before the activity starts and
 * puts the old proxy back afterwards, so the activity's requests reach the temp folder. Tapping a
 * group's last cell opens the download overlay, whose list, thumbnails and downloads finish off
 * the main thread; waitFor waits them out. Stickers already on disk sit in FunnyPhotoEditor/.caps
 * under external storage, and each file there adds a cell to group 1 and drops that id from the
 * overlay's list.
 */
package raldano.makeupart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import raldano.makeupart.host.StickerHost;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Serves the parent of the cap folder; a new one is made for each test and stopped in
     * stopHost.
     */
    private StickerHost host;
    private String proxyHost;
    private String proxyPort;

    @Before
    public void startHost() throws IOException {
        // The files here are what the group 1 overlay offers, listed by name without .png.
        File cap = temp.newFolder("stickers", "cap");
        writePng(new File(cap, "a.png"));
        writePng(new File(cap, "b.png"));
        // Port 0 here; the port actually used is read back from port() below.
        host = new StickerHost(cap.getParentFile(), 0);
        // The previous values are kept so stopHost can put them back, including their absence.
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        // Java's default proxy selector sends plain http connections through these properties, so
        // the app's requests go to the local host whatever host name they use.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(host.port()));
    }

    @After
    public void stopHost() {
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
        host.stop();
    }

    @Test
    public void listsEachGroupAndReturnsTheTappedSticker() throws IOException {
        writePng(capsFile("old"));
        ListActivity activity = start();
        ExpandableListView list = activity.findViewById(R.id.expandablelistview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Fourteen groups; the header of the last one must still get its type icon.
        assertEquals(14, adapter.getGroupCount());
        View header = adapter.getGroupView(13, false, null, list);
        assertTrue(((ImageView) header.findViewById(R.id.itemtype)).getDrawable() != null);
        assertEquals(8, groupGrid(activity, 0).getAdapter().getCount());
        GridView caps = groupGrid(activity, 1);
        // Nine cells: the eight group 1 shows with nothing in .caps (two downloaded files make it
        // ten in the download test) plus one for old.png.
        assertEquals(9, caps.getAdapter().getCount());
        // Building the grid reads old.png, and no descriptor may stay open on it afterwards.
        assertEquals(0, openHandlesOn(capsFile("old")));

        // Cell 7 picks a sticker, so the activity finishes with RESULT_OK and hands back the group
        // and the position as extras.
        tap(caps, 7);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("group", -1));
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("stickerposition", -1));
    }

    @Test
    public void placeholderListsTheStickersNotYetDownloaded() throws Exception {
        // b is already on disk, so only a should be offered.
        writePng(capsFile("b"));
        ListActivity activity = openOverlay(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onlinesticker_typelayout).getVisibility());
        GridView grid = activity.findViewById(R.id.gridView1);
        // The list arrives off the main thread, and the adapter is set only once it has.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("a", ((ImageInfo) grid.getAdapter().getItem(0)).getId());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // A progress dialog was made for the load and is already dismissed by the time the adapter
        // is set.
        assertFalse(progress.isShowing());
        // The first cell's thumbnail is fetched on its own, so this waits again until that cell's
        // image view holds a drawable.
        waitFor(() -> grid.getChildCount() > 0
                && ((ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void downloadSavesTheTickedStickersIntoTheGroup() throws Exception {
        ListActivity activity = openOverlay(1);
        GridView grid = activity.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null);
        // Child 1 of each cell is its tick control; ticking cells 0 and 1 selects both a and b.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(1).performClick();
        }
        activity.findViewById(R.id.downloadimages).performClick();
        // The spinner shows at once, before any file has arrived.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_spinner).getVisibility());
        View overlay = activity.findViewById(R.id.onlinesticker_typelayout);
        // The overlay hides only after every ticked file has been saved.
        waitFor(() -> overlay.getVisibility() == View.INVISIBLE);
        assertTrue(capsFile("a").length() > 0 && capsFile("b").length() > 0);
        // downloadProgress is read straight off the activity; 1 means every ticked file is done.
        assertEquals(1f, activity.downloadProgress, 0f);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_spinner).getVisibility());
        // The group's own grid now shows the two new files as well.
        assertEquals(10, groupGrid(activity, 1).getAdapter().getCount());
    }

    @Test
    public void backAndTheOverlayBackButtonCloseTheOverlay() throws Exception {
        ListActivity activity = openOverlay(1);
        View overlay = activity.findViewById(R.id.onlinesticker_typelayout);
        GridView grid = activity.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null);
        // The overlay's own back button hides it without finishing the activity.
        activity.findViewById(R.id.sticker_back).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // Reopening the overlay sets a new adapter, so a different adapter object shows the reload
        // has finished.
        ListAdapter listed = grid.getAdapter();
        GridView caps = groupGrid(activity, 1);
        tap(caps, caps.getAdapter().getCount() - 1);
        waitFor(() -> grid.getAdapter() != listed);
        // Back closes the open overlay first; only the second back finishes the activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoNetworkThePlaceholderOnlyToasts() {
        ConnectivityManager manager = (ConnectivityManager) MakeupArtApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the overlay must stop before any dialog or request.
        shadowOf(manager).setActiveNetworkInfo(null);
        ListActivity activity = openOverlay(1);
        assertEquals("No network avilable", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.onlinesticker_typelayout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadWithNoneTickedOnlyToasts() throws Exception {
        ListActivity activity = openOverlay(1);
        GridView grid = activity.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null);
        activity.findViewById(R.id.downloadimages).performClick();
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_spinner).getVisibility());
        assertFalse(capsFile("a").exists());
    }

    @Test
    public void withAllDownloadedTheOverlaySaysSo() throws Exception {
        writePng(capsFile("a"));
        writePng(capsFile("b"));
        ListActivity activity = openOverlay(1);
        View allImages = activity.findViewById(R.id.allimages);
        waitFor(() -> allImages.getVisibility() == View.VISIBLE);
        assertEquals("All images are downloaded", ShadowToast.getTextOfLatestToast());
        // With nothing left to offer no adapter is set, and the allimages view shows instead.
        assertNull(((GridView) activity.findViewById(R.id.gridView1)).getAdapter());
        activity.onBackPressed();
        // Back hides that view as well.
        assertEquals(View.INVISIBLE, allImages.getVisibility());
    }

    private static ListActivity start() {
        return Robolectric.buildActivity(ListActivity.class).setup().get();
    }

    private static ListActivity openOverlay(int group) {
        ListActivity activity = start();
        GridView grid = groupGrid(activity, group);
        // A group's last cell opens the overlay instead of picking a sticker.
        tap(grid, grid.getAdapter().getCount() - 1);
        return activity;
    }

    private static GridView groupGrid(ListActivity activity, int group) {
        ExpandableListView list = activity.findViewById(R.id.expandablelistview);
        // Each group has a single child, its grid, asked for here with no view to reuse.
        return (GridView) list.getExpandableListAdapter().getChildView(group, 0, false, null, list);
    }

    private static void tap(GridView grid, int position) {
        // Clicks the label inside a cell built by getView, so the click reaches the listener
        // getView attached.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.label).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 400 rounds of 25 ms, about ten seconds. The real sleep gives background
        // threads time, and idling the paused main looper by the same span runs what they posted
        // back to it. The final assert fails the test if the condition never came true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    private static File capsFile(String id) {
        // Nothing here creates the folders; writePng makes them when a test seeds a file.
        return new File(Environment.getExternalStorageDirectory(), "FunnyPhotoEditor/.caps/" + id + ".png");
    }

    private static long openHandlesOn(File file) throws IOException {
        // toRealPath resolves links so the path compares equal to the descriptor targets, and it
        // throws if the file does not exist.
        Path target = file.toPath().toRealPath();
        // Linux only: each entry in /proc/self/fd is a link to what that descriptor has open.
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(target);
                } catch (IOException gone) {
                    // A descriptor can close between listing and reading, including the one used
                    // for this listing; it counts as no match.
                    return false;
                }
            }).count();
        }
    }

    private static void writePng(File file) throws IOException {
        // Creates .caps or the cap folder when a test seeds the first file there.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void restore(String key, String value) {
        // A property that had no value before is cleared again.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
