/*
 * Drives the funny camera screen under Robolectric on a faked device with a back camera (id 0) and
 * a front camera (id 1). Each test opens MyActivity the way a user does, through the launcher's
 * camera button, then taps its views and checks the opened camera, the chosen shader, the flash
 * mode and the captured bitmap. AsyncTask work runs inline because the executor is replaced before
 * each test, while anything posted to the main looper waits until a test idles it, so countdowns
 * advance only by the seconds of looper time a test spends. MyActivity.flashMode and
 * capturedBitmap are statics, read through the class rather than the activity instance.
 */
package raldano.makeupart.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import raldano.makeupart.AppConfig;
import raldano.makeupart.FunnyCameraPhoto;
import raldano.makeupart.LauncherActivity;
import raldano.makeupart.MyActivity;
import raldano.makeupart.R;
import raldano.makeupart.shader.PinchShader;
import raldano.makeupart.shader.Shader;

/** The funny camera (MyActivity) as the launcher opens it, on a device with a back and a front camera. */
@RunWith(RobolectricTestRunner.class)
public class FunnyCameraTest {
    /**
     * Set by open; a test that calls open twice replaces controller, activity and cameraView, so
     * later asserts refer to the second screen.
     */
    private ActivityController<MyActivity> controller;
    private MyActivity activity;
    /**
     * Looked up by R.id.camera in MyActivity's layout; the launcher's button carries the same id
     * in its own layout.
     */
    private CameraView cameraView;

    @Before
    public void addCameras() {
        // Clearing first leaves exactly ids 0 and 1, so camera ids seen in the asserts can only
        // mean back (0) or front (1).
        ShadowCamera.clearCameraInfo();
        addCamera(0, CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, CameraInfo.CAMERA_FACING_FRONT);
        // With Runnable::run as executor, an AsyncTask's background work runs on the calling
        // thread during execute; its result still goes through the main looper, which is why the
        // capture tests idle it before looking for the started photo screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void addCamera(int id, int facing) {
        CameraInfo info = new CameraInfo();
        info.facing = facing;
        info.orientation = facing == CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * front and flash set the system features the app can query, so one helper covers devices with
     * and without a front camera or flash. Building MyActivity from the Intent the launcher's
     * click started carries over whatever extras the launcher put in. The closing 100 ms of looper
     * time lets work the activity posted during setup run before the test inspects the camera.
     */
    private void open(boolean front, boolean flash) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, front);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.camera).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(MyActivity.class, intent).setup();
        activity = controller.get();
        cameraView = (CameraView) activity.findViewById(R.id.camera);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends down then up through dispatchTouchEvent so the view's touch listener sees them, which
     * performClick would skip.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Whatever camera cameraView's controller holds at the time of the call; the tests expect null
     * after a pause or once a picture has been taken.
     */
    private Camera camera() {
        return cameraView.controller.getCamera();
    }

    @Test
    public void opensFrontCameraElseBackWithNoEffectAndReleasesItOnPause() {
        // Front feature reported, so the front camera (id 1) opens first.
        open(true, true);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = camera();
        // Set up for the display (320 x 470): the nearest of the camera's 320 x 240 and 640 x 480.
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        // Exactly Shader, not a subclass: no effect is applied until one is chosen.
        assertSame(Shader.class, cameraView.preview.shader.getClass());
        // A pause must release the camera, and a resume must open a new Camera object rather than
        // reuse the released one.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(camera() != null && camera() != camera);

        // Without the front feature the back camera (id 0) opens, though a front camera id is
        // still registered.
        open(false, true);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void galleryChoosesTheEffectOfItsIconAndTheListRefusesPinchOnTheBackCamera() {
        open(true, true);
        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        // 21 effects; position 7 is pinch in both the gallery and the list, and position 20 is
        // Poster.
        assertEquals(21, gallery.getAdapter().getCount());
        View icon = gallery.getAdapter().getView(7, null, gallery);
        assertEquals(R.mipmap.pinch, shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId());
        // The effect follows the clicked position; the view passed is the one the adapter built,
        // whose drawable is the pinch icon.
        gallery.performItemClick(icon, 7, 7);
        assertSame(PinchShader.class, cameraView.preview.shader.getClass());

        ListView list = (ListView) activity.findViewById(R.id.shaders_list);
        TextView row = (TextView) list.getAdapter().getView(20, null, list);
        assertEquals("Poster", row.getText().toString());
        list.performItemClick(row, 20, 20);
        Shader poster = cameraView.preview.shader;
        assertEquals("Poster", poster.getName());

        // After the swap the back camera is open, where pinch is refused: the list click at
        // position 7 leaves Poster in place and shows a toast.
        tap(activity.findViewById(R.id.swap));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // A null view suffices, so the list's choice depends on position alone.
        list.performItemClick(null, 7, 7);
        assertSame(poster, cameraView.preview.shader);
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void swapsCameraAndCyclesFlashWhoseModeReachesTheCameraAtCapture() {
        open(true, true);
        Camera front = camera();
        // A swap releases the open camera before opening the other; a second swap returns to id 1.
        tap(activity.findViewById(R.id.swap));
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        tap(activity.findViewById(R.id.swap));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // A fresh screen, so the flash checks start from a newly opened activity.
        open(true, true);
        Camera.Parameters parameters = camera().getParameters();
        // The parameters are read, given the three modes and written back, so later getParameters
        // calls on this camera report them.
        shadowOf(parameters).setSupportedFlashModes("auto", "on", "off");
        camera().setParameters(parameters);
        assertEquals("auto", MyActivity.flashMode);
        // Taps step the mode from auto to on to off and back to auto, each step through a
        // different view (flash, flash1, flash2) that becomes visible in turn.
        tap(activity.findViewById(R.id.flash));
        assertEquals("on", MyActivity.flashMode);
        // The mode held in MyActivity.flashMode is written into the camera's parameters at
        // capture.
        tap(activity.findViewById(R.id.catch_button));
        assertEquals("on", camera().getParameters().getFlashMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash1).getVisibility());
        tap(activity.findViewById(R.id.flash1));
        assertEquals("off", MyActivity.flashMode);
        tap(activity.findViewById(R.id.flash2));
        assertEquals("auto", MyActivity.flashMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash).getVisibility());
    }

    @Test
    public void withPinchSwapAlternatesAndTheBackCameraFlashesAndSavesUnmirrored() {
        open(true, true);
        ((Gallery) activity.findViewById(R.id.gallery)).performItemClick(null, 7, 7);
        // With pinch chosen, swaps still alternate: two return to the front (id 1), a third opens
        // the back (id 0).
        tap(activity.findViewById(R.id.swap));
        tap(activity.findViewById(R.id.swap));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        tap(activity.findViewById(R.id.swap));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        tap(activity.findViewById(R.id.flash));
        assertEquals("on", MyActivity.flashMode);
        tap(activity.findViewById(R.id.catch_button));
        // A 4 x 2 frame, red left, blue right: turned by 270 degrees alone, it is 2 x 4, blue on top.
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        frame.setPixel(3, 0, Color.BLUE);
        // The picture callback is fed the test frame by hand. Turned by 270 degrees, the top-right
        // pixel (3,0) lands at (0,0), so (0,0) is blue; mirrored first, that pixel would move to
        // (0,0) and then land at (0,3), leaving (0,0) red.
        cameraView.pendingPicture.onPictureTaken(frame);
        assertEquals(Color.BLUE, MyActivity.capturedBitmap.getPixel(0, 0));
    }

    @Test
    public void countdownIgnoresTapsAndWaitsWhilePaused() {
        open(true, false);
        TextView count = (TextView) activity.findViewById(R.id.textCount);
        // One tap of timeset gives a 3-second timer, as the next test shows.
        tap(activity.findViewById(R.id.timeset));
        tap(activity.findViewById(R.id.catch_start));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Tapping start again and tapping timeset1 mid-countdown must change nothing: 1 second of
        // 3 has gone, leaving 2.
        tap(activity.findViewById(R.id.catch_start));
        tap(activity.findViewById(R.id.timeset1));
        controller.pause();
        // Five paused seconds take no picture, and a resume followed at once by a pause counts no
        // time either.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertNull(cameraView.pendingPicture);
        controller.resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(camera());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // One second after the final resume the count shows 1 and a second later the picture is
        // requested: the remaining 2 seconds ran only while resumed, so neither the second start
        // tap nor timeset1 restarted or lengthened the countdown.
        assertEquals("1", count.getText().toString());
        assertNull(cameraView.pendingPicture);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull(cameraView.pendingPicture);
    }

    @Test
    public void timerCyclesAndItsCountdownTakesThePictureThroughTheGlPath() {
        open(true, false);
        TextView count = (TextView) activity.findViewById(R.id.textCount);
        TextView hint = (TextView) activity.findViewById(R.id.textCount1);
        // The first timeset tap sets 3 seconds and hides the catch button, so capture goes through
        // catch_start.
        tap(activity.findViewById(R.id.timeset));
        assertEquals("3", hint.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.catch_button).getVisibility());
        tap(activity.findViewById(R.id.catch_start));
        // The count shows 3, 2, 1 at one-second steps, then the picture is requested and the count
        // empties.
        assertEquals("3", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("2", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("1", count.getText().toString());
        assertNull(cameraView.pendingPicture);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull(cameraView.pendingPicture);
        assertEquals("", count.getText().toString());

        // What the GL thread does once it has a surface: the frame at the preview size, turned.
        cameraView.onSurfaceCreated(null, null);
        cameraView.onSurfaceChanged(null, 320, 470);
        cameraView.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The 320 x 240 preview turned a quarter turn gives 240 wide and 320 high; the 320 x 470
        // surface does not set the size.
        assertEquals(240, MyActivity.capturedBitmap.getWidth());
        assertEquals(320, MyActivity.capturedBitmap.getHeight());
        // Idling the looper above delivers the result, after which the photo screen has been
        // started.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // A second countdown at the same 3 seconds fires after three one-second idles.
        tap(activity.findViewById(R.id.catch_start));
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertNotNull(cameraView.pendingPicture);

        // timeset1, timeset2 and timeset3 step the timer to 5, to 10, then off, at which the catch
        // button and the first timeset view show again.
        tap(activity.findViewById(R.id.timeset1));
        assertEquals("5", hint.getText().toString());
        tap(activity.findViewById(R.id.timeset2));
        assertEquals("10", hint.getText().toString());
        tap(activity.findViewById(R.id.timeset3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.catch_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeset).getVisibility());
    }

    @Test
    public void captureTurnsSavesAndHandsThePictureToFunnyCameraPhoto() throws Exception {
        open(true, true);
        // Earlier photos hold every name but one, which the new photo takes.
        File creations = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName + "/creations");
        creations.mkdirs();
        // Names Image-0 to Image-9999 exist except Image-4321, so saving under that name shows the
        // app picks an unused name, not the file count (9999) or one past the highest (10000).
        for (int i = 0; i < 10000; i++) {
            if (i != 4321) new File(creations, "Image-" + i + ".jpg").createNewFile();
        }
        tap(activity.findViewById(R.id.catch_button));
        // A 4 x 2 frame, red left, blue right: mirrored and turned by 270 degrees, it is 2 x 4, red on top.
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        frame.setPixel(0, 0, Color.RED);
        frame.setPixel(1, 0, Color.RED);
        frame.setPixel(0, 1, Color.RED);
        frame.setPixel(1, 1, Color.RED);
        cameraView.pendingPicture.onPictureTaken(frame);
        // The camera is released once the picture arrives.
        assertNull(camera());
        Bitmap turned = MyActivity.capturedBitmap;
        assertEquals(2, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(0, 0));
        assertEquals(Color.BLUE, turned.getPixel(1, 3));
        shadowOf(Looper.getMainLooper()).idle();

        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(FunnyCameraPhoto.class.getName(), photo.getComponent().getClassName());
        File saved = new File(photo.getStringExtra("path"));
        assertEquals(new File(creations, "Image-4321.jpg"), saved);
        Bitmap shown = BitmapFactory.decodeFile(saved.getPath());
        // The saved file decodes at the display's size, not the 2 x 4 capture.
        assertEquals(MyActivity.displayWidth, shown.getWidth());
        assertEquals(MyActivity.displayHeight, shown.getHeight());
        // By the time the photo screen is started, a camera is open again.
        assertNotNull(camera());
    }
}
