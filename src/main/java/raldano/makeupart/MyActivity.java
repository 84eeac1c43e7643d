/*
 * Shows a live camera preview through a selectable effect shader, and captures, turns, scales and
 * saves photos. onCreate binds the views and builds effectList in the same order as the gallery
 * icons. It then wires touch listeners for choosing the effect, the camera, the flash mode and the
 * self-timer, and starts the preview through startPreview. A shot is taken at once through
 * cameraView.takePicture, or after tickCountdown runs a countdown on the main-thread handler. The
 * picture callback stops the camera, rotates and stretches the frame, and hands it to
 * SaveImageTask, which writes a JPEG off the UI thread, opens FunnyCameraPhoto on success and
 * restarts the preview with the current shader. Static flashMode, display size and capturedBitmap,
 * plus timerIndex and countdownSeconds, are the state the listeners share.
 */
package raldano.makeupart;

import raldano.makeupart.View.CameraView;
import raldano.makeupart.View.ShaderRenderer;
import raldano.makeupart.camera.CameraController;
import raldano.makeupart.shader.BigHeadShader;
import raldano.makeupart.shader.BoxBlurShader;
import raldano.makeupart.shader.BrokenShader;
import raldano.makeupart.shader.BulgeShader;
import raldano.makeupart.shader.ColorItemShader;
import raldano.makeupart.shader.DistortionShader;
import raldano.makeupart.shader.EdgesShader;
import raldano.makeupart.shader.EnlargeShader;
import raldano.makeupart.shader.FastBlurShader;
import raldano.makeupart.shader.FisheyeReverseShader;
import raldano.makeupart.shader.FisheyeShader;
import raldano.makeupart.shader.MirrorShader;
import raldano.makeupart.shader.NegativeShader;
import raldano.makeupart.shader.PinchShader;
import raldano.makeupart.shader.PixelateShader;
import raldano.makeupart.shader.PolarShader;
import raldano.makeupart.shader.PolkaDotShader;
import raldano.makeupart.shader.PosterShader;
import raldano.makeupart.shader.ReverseShader;
import raldano.makeupart.shader.Shader;
import raldano.makeupart.shader.StretchShader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The Activity lifecycle drives the camera: onCreate and onResume start it, onPause stops it, and
 * every capture callback stops it until the save finishes.
 */
public class MyActivity extends Activity {
    /**
     * Display size in pixels, read from the default display in onCreate; every capture is
     * stretched to exactly this size before it is saved.
     */
    public static int displayWidth;
    public static int displayHeight;
    /**
     * Holds the raw frame from a capture callback, then is replaced by its rotated copy in the
     * same callback.
     */
    public static Bitmap capturedBitmap;
    /**
     * Halved into centerX and centerY in onCreate with integer division, so a width of 1081 gives
     * 540.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * Flash mode string handed to cameraView only when a capture button is released; starts as
     * FLASH_MODE_AUTO and cycles auto, on, off through the three flash views.
     */
    public static String flashMode;
    /**
     * Camera id passed to cameraView.setCameraId; front when the device reports a front camera,
     * otherwise back, and toggled by the swap button.
     */
    int cameraFacing;
    Gallery effectGallery;
    ImageButton timedCaptureButton;
    /**
     * Main-thread handler for countdown ticks and the delayed camera start; onPause clears
     * everything queued on it.
     */
    Handler handler = new Handler();
    /**
     * One shared Runnable, so postDelayed and removeCallbacks act on the same object; each run is
     * one tick of tickCountdown.
     */
    Runnable countdownTick = new Runnable() {
        public void run() {
            tickCountdown();
        }
    };
    private ImageView timer10Button;
    /**
     * Seconds still to show in the countdown; the timer views set it and tickCountdown decrements
     * it once per tick.
     */
    private int countdownSeconds;
    private ImageView timer3Button;
    private CameraView cameraView;
    private ShaderRenderer renderer;
    private ArrayList<Shader> effectList;
    /**
     * The rotated frame stretched to display size, which SaveImageTask writes to disk.
     */
    private Bitmap processedBitmap;
    /**
     * Shader currently on the renderer; starts as a plain Shader, the same kind as effectList
     * entry 0, and is reapplied after each save.
     */
    private Shader currentEffect;
    private ProgressBar progressBar;
    /**
     * Position last picked in the gallery or list; position 7 gets special handling with the back
     * camera in the list and swap listeners.
     */
    private int selectedIndex;
    /**
     * 0 for no timer, 1, 2 and 3 for 3, 5 and 10 seconds; when non-zero the capture buttons start
     * a countdown instead of shooting.
     */
    private int timerIndex;
    private ImageButton catchButton;
    /**
     * Both swap bitmaps decode the same switch_camera icon, so the swap view looks the same
     * whether enabled or disabled.
     */
    private Bitmap swapOnBitmap;
    private Bitmap swapOffBitmap;
    /**
     * Image shown on flashAutoButton; decoded again on each flash mode change so it matches
     * flashMode.
     */
    public Bitmap currentFlashBitmap;
    public Bitmap flashOffBitmap;
    private TextView countdownText;
    private TextView countdownHint;
    /**
     * False until the first swap, so when the front camera is in use the first press moves to the
     * back camera.
     */
    private boolean isSwapped;
    /**
     * centerX and centerY are added into the second translation of every capture matrix.
     */
    private float centerX;
    private float centerY;
    private Activity hostActivity;
    private ImageView flashAutoButton;
    private ImageView swapButton;
    private int flashUnsupported = 0;
    private ImageView flashOnButton;
    private ImageView flashOffButton;
    private ImageView timer5Button;
    private ImageView timerOffButton;

    /**
     * One icon per effectList entry, in the same order; both arrays hold 21 items, and a gallery
     * position is used directly as an effectList index, so a new effect needs an icon and a shader
     * at the same position.
     */
    Integer[] effectIcons = {
            R.mipmap.no_effect, R.mipmap.distortion,
            R.mipmap.bulge, R.mipmap.stretch,
            R.mipmap.bighead, R.mipmap.broken,
            R.mipmap.edges, R.mipmap.pinch,
            R.mipmap.reverse, R.mipmap.enlarge,
            R.mipmap.polar, R.mipmap.pixalate,
            R.mipmap.polkadot, R.mipmap.fastblur,
            R.mipmap.mirror, R.mipmap.fisheye,
            R.mipmap.fisheyereverse, R.mipmap.boxblur, R.mipmap.negative,
            R.mipmap.coloritem, R.mipmap.poster
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // setContentView also triggers onContentChanged, which binds cameraView before the lookups
        // below run.
        setContentView(R.layout.funny_camera);

        catchButton = (ImageButton) findViewById(R.id.catch_button);
        timedCaptureButton = (ImageButton) findViewById(R.id.catch_start);
        swapButton = (ImageView) findViewById(R.id.swap);
        flashAutoButton = (ImageView) findViewById(R.id.flash);
        flashOnButton = (ImageView) findViewById(R.id.flash1);
        flashOffButton = (ImageView) findViewById(R.id.flash2);
        cameraView = (CameraView) findViewById(R.id.camera);
        timer3Button = (ImageView) findViewById(R.id.timeset);
        timer5Button = (ImageView) findViewById(R.id.timeset1);
        timer10Button = (ImageView) findViewById(R.id.timeset2);
        timerOffButton = (ImageView) findViewById(R.id.timeset3);
        countdownText = (TextView) findViewById(R.id.textCount);
        countdownHint = (TextView) findViewById(R.id.textCount1);
        ImageView captureImage = (ImageView) findViewById(R.id.captureimage);
        // swapOnBitmap is shown while the swap works; swapOffBitmap replaces it once the device is
        // found to lack a front camera.
        swapOnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_camera);
        swapOffBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_camera);
        swapButton.setImageBitmap(swapOnBitmap);
        effectGallery = (Gallery) findViewById(R.id.gallery);
        captureImage.setVisibility(View.INVISIBLE);

        catchButton.setVisibility(View.VISIBLE);
        swapButton.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.VISIBLE);

        // The division is done in int before the value becomes a float, so an odd view size loses
        // half a pixel.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        hostActivity = this;
        // Display metrics give the full screen size in pixels, which later becomes the target size
        // of every saved photo.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // One renderer serves every preview start and camera switch; effects change by setting a
        // new shader on it, not by making a new renderer.
        renderer = new ShaderRenderer(this);
        // The list shows the effects through LabelArrayAdapter but is made invisible, leaving the
        // gallery as the visible picker.
        ListView listView = (ListView) findViewById(R.id.shaders_list);
        listView.setVisibility(View.INVISIBLE);

        // The preview opens on the front camera when the device has one, otherwise on the back
        // camera.
        if (hostActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = CameraInfo.CAMERA_FACING_BACK;
        }


        // Entry order here must match effectIcons, since both the gallery and the list index this
        // list by position.
        effectList = new ArrayList<Shader>();
        // currentEffect is never null after this point in the shown code, so the null checks below
        // always pass.
        currentEffect = new Shader();
        effectList.add(new Shader());
        effectList.add(new DistortionShader());
        effectList.add(new BulgeShader());
        effectList.add(new StretchShader());
        effectList.add(new BigHeadShader());
        effectList.add(new BrokenShader());
        effectList.add(new EdgesShader());
        effectList.add(new PinchShader());
        effectList.add(new ReverseShader());
        effectList.add(new EnlargeShader());
        effectList.add(new PolarShader());
        effectList.add(new PixelateShader());
        effectList.add(new PolkaDotShader());
        effectList.add(new FastBlurShader());
        effectList.add(new MirrorShader());
        effectList.add(new FisheyeShader());
        effectList.add(new FisheyeReverseShader());
        effectList.add(new BoxBlurShader());
        effectList.add(new NegativeShader());
        effectList.add(new ColorItemShader());
        effectList.add(new PosterShader());

        // With no flash on the device, flashUnsupported is 1 and the auto-flash view is hidden;
        // otherwise it shows the auto icon and flashMode starts as auto.
        currentFlashBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.flash_auto);
        flashOffBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.flashoff);
        flashMode = Camera.Parameters.FLASH_MODE_AUTO;
        if (hostActivity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            flashAutoButton.setImageBitmap(currentFlashBitmap);

        } else {
            flashAutoButton.setImageBitmap(flashOffBitmap);
            flashUnsupported = 1;
            flashAutoButton.setVisibility(View.GONE);

        }

        // The adapter receives effectList itself, so its rows follow the same positions as the
        // gallery.
        listView.setAdapter(new LabelArrayAdapter(this,R.layout.rowlayout,effectList));

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedIndex = position;
                // Position 7 with the back camera shows a toast and puts the previous effect back
                // on the renderer; selectedIndex still becomes 7, which the swap listener checks
                // later.
                if (selectedIndex == 7 && cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                    Toast toast = Toast.makeText(
                            MyActivity.this,
                            "Sorry!.. This Preview is not working in BackendCamera: Switch to Front Camra, to View This View",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    renderer.setShader(currentEffect);
                } else {

                    // Any other position replaces currentEffect with the shader at that position.
                    currentEffect = effectList.get(selectedIndex);
                    renderer.setShader(currentEffect);
                }
            }
        });


        // The four timer views share one spot and one is visible at a time; releasing a view
        // selects its duration and reveals the next, cycling 3, 5, 10, off and back to 3.
        timer3Button.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        timer3Button.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    // ACTION_UP has no break, so after these steps it runs on into the
                    // ACTION_CANCEL block and invalidates the view too.
                    case MotionEvent.ACTION_UP: {
                        // RELEASED

                        timer3Button.setBackgroundColor(Color.TRANSPARENT);
                        timer5Button.setVisibility(View.VISIBLE);
                        timer3Button.setVisibility(View.INVISIBLE);
                        // With a timer chosen, timedCaptureButton takes the place of
                        // catchButton; timerOffButton swaps them back.
                        catchButton.setVisibility(View.GONE);
                        timedCaptureButton.setVisibility(View.VISIBLE);
                        countdownHint.setVisibility(View.VISIBLE);
                        // The hint shows the chosen duration until a countdown starts, when
                        // countdownText takes its place.
                        countdownHint.setText("3");
                        countdownSeconds = 3;
                        timerIndex = 1;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        timer3Button.invalidate();
                    }
                    break;
                }

                // Returning true for ACTION_DOWN keeps the gesture with this listener, which is
                // what lets ACTION_UP reach it.
                return true;
            }
        }); // timer3Button

        // Selects a 5-second timer and reveals the 10-second view.
        timer5Button.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        timer5Button.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED

                        timer5Button.setBackgroundColor(Color.TRANSPARENT);
                        timer10Button.setVisibility(View.VISIBLE);
                        timer5Button.setVisibility(View.INVISIBLE);

                        catchButton.setVisibility(View.GONE);
                        timedCaptureButton.setVisibility(View.VISIBLE);
                        countdownHint.setVisibility(View.VISIBLE);
                        countdownHint.setText("5");
                        countdownSeconds = 5;
                        timerIndex = 2;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        timer5Button.invalidate();
                    }
                    break;
                }

                return true;
            }
        }); // timer5Button

        // Selects a 10-second timer and reveals the timer-off view.
        timer10Button.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        timer10Button.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED

                        timer10Button.setBackgroundColor(Color.TRANSPARENT);
                        timerOffButton.setVisibility(View.VISIBLE);
                        timer10Button.setVisibility(View.INVISIBLE);

                        catchButton.setVisibility(View.GONE);
                        timedCaptureButton.setVisibility(View.VISIBLE);
                        countdownHint.setVisibility(View.VISIBLE);
                        countdownHint.setText("10");
                        countdownSeconds = 10;
                        timerIndex = 3;

                    }
                    case MotionEvent.ACTION_CANCEL: {
                        timer10Button.invalidate();
                    }
                    break;
                }

                return true;
            }
        }); // timer10Button
        // Clears the timer and brings back the 3-second view and the immediate catchButton.
        timerOffButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        timerOffButton.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED

                        timerOffButton.setBackgroundColor(Color.TRANSPARENT);
                        timer3Button.setVisibility(View.VISIBLE);
                        timerOffButton.setVisibility(View.INVISIBLE);
                        catchButton.setVisibility(View.VISIBLE);
                        timedCaptureButton.setVisibility(View.GONE);
                        countdownHint.setVisibility(View.GONE);
                        // With both values zero, either capture button shoots at once instead of
                        // counting down.
                        countdownSeconds = 0;
                        timerIndex = 0;

                    }
                    case MotionEvent.ACTION_CANCEL: {
                        timerOffButton.invalidate();
                    }
                    break;
                }

                return true;
            }
        }); //timerOffButton

        // The gallery shows effectIcons; a tap sets the shader at the same position straight away.
        effectGallery.setAdapter(new GalleryAdapter(effectIcons));
        effectGallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery listener has no position-7 check, so it applies that effect with
                // either camera.
                selectedIndex = position;

                currentEffect = effectList.get(selectedIndex);
                renderer.setShader(currentEffect);

            }
        });

        // Switches between front and back cameras when the device has a front camera, updates
        // flash availability for the new camera, and otherwise disables itself.
        swapButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        swapButton.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED

                        swapButton.setBackgroundColor(Color.TRANSPARENT);
                        if (hostActivity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FRONT)) {
                            swapButton.setImageBitmap(swapOnBitmap);
                            // isSwapped toggles with each press: false to true picks the back
                            // camera, true to false picks the front.
                            if (!isSwapped) {
                                cameraFacing = CameraInfo.CAMERA_FACING_BACK;
                                isSwapped = true;

                            } else {

                                cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
                                isSwapped = false;
                            }

                            // With position 7 selected, the back camera keeps the shader already
                            // on currentEffect and reapplies it, while the front camera reloads
                            // entry 7 from effectList so it shows again.
                            if (selectedIndex == 7 && cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                                cameraFacing = CameraInfo.CAMERA_FACING_BACK;
                                isSwapped = true;
                                if (currentEffect != null) {
                                    renderer.setShader(currentEffect);
                                }
                            }
                            if (selectedIndex == 7 && cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                                cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
                                isSwapped = false;

                                currentEffect = effectList.get(selectedIndex);
                                if (currentEffect != null) {
                                    renderer.setShader(currentEffect);
                                }

                            }

                            // Rebinds the renderer and switches cameraView to the new id; the
                            // current shader stays on the renderer.
                            cameraView.setPreview(renderer);
                            cameraView.setCameraId(cameraFacing);

                            // Flash stays usable on the back camera, or on the front one when
                            // AppConfig allows it; otherwise flashUnsupported becomes 1 and the
                            // off icon is shown.
                            if (cameraFacing == CameraInfo.CAMERA_FACING_BACK
                                    || AppConfig.isFrontCameraFlashSupported) {
                                flashAutoButton.setImageBitmap(currentFlashBitmap);
                                flashUnsupported = 0;
                            } else {
                                flashUnsupported = 1;
                                flashAutoButton
                                        .setImageBitmap(flashOffBitmap);
                            }

                        } else {

                            // Without a front camera the swap view is disabled after the first
                            // release, so its listener gets no further touches.
                            Toast toast = Toast
                                    .makeText(
                                            getApplicationContext(),
                                            "Sorry! your device doesn't have Front Camera",
                                            Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            swapButton.setEnabled(false);
                            swapButton.setImageBitmap(swapOffBitmap);

                        }

                    }

                    case MotionEvent.ACTION_CANCEL: {
                        swapButton.invalidate();
                    }
                    break;
                }

                return true;
            }
        });

        // Releasing the auto view moves to flash on: it hides itself, reveals flashOnButton and
        // sets flashMode to FLASH_MODE_ON.
        flashAutoButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        flashAutoButton.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED


                        flashAutoButton.setBackgroundColor(Color.TRANSPARENT);
                        // The device-wide feature check comes first; flashUnsupported then tells
                        // whether the current camera may use the flash.
                        if (hostActivity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH)) {

                            // flashUnsupported is a 0/1 flag. It is set when the device reports no
                            // flash and recomputed by the swap button from the camera and
                            // AppConfig.isFrontCameraFlashSupported.
                            if (flashUnsupported == 0) {
                                flashAutoButton.setVisibility(View.GONE);
                                flashOnButton.setVisibility(View.VISIBLE);
                                currentFlashBitmap = BitmapFactory.decodeResource(
                                        getResources(), R.mipmap.flashon);
                                flashAutoButton.setImageBitmap(currentFlashBitmap);
                                flashMode = Camera.Parameters.FLASH_MODE_ON;

                            } else if (flashUnsupported == 1)

                            {
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        "Sorry! your device doesn't have Flash",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                        } else {
                            Toast toast = Toast.makeText(
                                    getApplicationContext(),
                                    "Sorry! your device doesn't have flash Camera",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // On a device with no flash, the release also sets cameraView to
                            // CameraController.RearCamera.
                            cameraView.setCameraId(CameraController.RearCamera);
                        }


                    }

                    case MotionEvent.ACTION_CANCEL: {
                        flashAutoButton.invalidate();
                    }
                    break;
                }

                return true;
            }
        });

        // Releasing the on view moves to flash off and reveals flashOffButton, under the same
        // feature and flag checks as the auto view.
        flashOnButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        flashOnButton.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED


                        flashOnButton.setBackgroundColor(Color.TRANSPARENT);
                        if (hostActivity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH)) {
                            if (flashUnsupported == 0) {
                                flashOnButton.setVisibility(View.GONE);
                                flashOffButton.setVisibility(View.VISIBLE);
                                currentFlashBitmap = BitmapFactory.decodeResource(
                                        getResources(), R.mipmap.flashoff);
                                flashAutoButton.setImageBitmap(currentFlashBitmap);
                                flashMode = Camera.Parameters.FLASH_MODE_OFF;

                            } else if (flashUnsupported == 1)

                            {
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        "Sorry! your device doesn't have Flash",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }


                        } else {
                            Toast toast = Toast.makeText(
                                    getApplicationContext(),
                                    "Sorry! your device doesn't have flash Camera",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            cameraView.setCameraId(CameraController.RearCamera);
                        }

                    }

                    case MotionEvent.ACTION_CANCEL: {
                        flashOnButton.invalidate();
                    }
                    break;
                }

                return true;
            }
        });

        // Releasing the off view returns to flash auto and reveals flashAutoButton, closing the
        // three-state cycle.
        flashOffButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        flashOffButton.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED


                        flashOffButton.setBackgroundColor(Color.TRANSPARENT);
                        if (hostActivity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH)) {
                            if (flashUnsupported == 0) {
                                flashOffButton.setVisibility(View.GONE);
                                flashAutoButton.setVisibility(View.VISIBLE);

                                currentFlashBitmap = BitmapFactory.decodeResource(
                                        getResources(), R.mipmap.flash_auto);
                                flashAutoButton.setImageBitmap(currentFlashBitmap);
                                flashMode = Camera.Parameters.FLASH_MODE_AUTO;

                            } else if (flashUnsupported == 1)

                            {
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        "Sorry! your device doesn't have Flash",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                        } else {
                            Toast toast = Toast.makeText(
                                    getApplicationContext(),
                                    "Sorry! your device doesn't have flash Camera",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            cameraView.setCameraId(CameraController.RearCamera);
                        }

                    }

                    case MotionEvent.ACTION_CANCEL: {
                        flashOffButton.invalidate();
                    }
                    break;
                }

                return true;
            }
        });
        // Capture button shown while a timer is chosen; it starts the countdown, or shoots at once
        // if timerIndex is 0.
        timedCaptureButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED

                        timedCaptureButton.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED

                        timedCaptureButton.setBackgroundColor(Color.TRANSPARENT);
                        // timedCaptureButton is shown only while a timer is selected, and tickCountdown
                        // enables these again once the timed shot fires; disabled, their touch
                        // listeners hear no taps during the countdown.
                        timer3Button.setEnabled(false);
                        timer5Button.setEnabled(false);
                        timer10Button.setEnabled(false);
                        timerOffButton.setEnabled(false);
                        timedCaptureButton.setEnabled(false);
                        // The flash mode is handed over before the shot or countdown starts, so a
                        // flash change during the countdown is not applied to this shot.
                        if (hostActivity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH)) {
                            cameraView.setFlashMode(flashMode);

                        }

                        progressBar.setVisibility(View.INVISIBLE);
                        // All three timer values take the same path, because the duration already
                        // lives in countdownSeconds; timerIndex only tells a countdown from an
                        // immediate shot here.
                        if (timerIndex == 1) {
                            countdownHint.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            // The first tick runs right away, so the first number appears at once
                            // and the next tick follows one second later.
                            countdownTick.run();

                        } else if (timerIndex == 2) {
                            countdownHint.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            countdownTick.run();

                        } else if (timerIndex == 3) {
                            countdownHint.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            countdownTick.run();

                        } else {


                            // Reached only when timerIndex is 0; the callback below turns, scales
                            // and saves the frame.
                            cameraView.takePicture(new CameraView.PictureCallback() {
                                @Override
                                public boolean onPictureTaken(Bitmap bitmap) {

                                    capturedBitmap = bitmap;
                                    // Stopping the camera keeps the preview still while the frame
                                    // is processed; openResultScreen starts it again once the save
                                    // is done.
                                    cameraView.stop();

                                    Matrix matrix = new Matrix();
                                    matrix.reset();
                                    // Centers the frame on the origin so the 270-degree rotation
                                    // turns it about its middle; a 640x480 frame moves by (-320,
                                    // -240), with integer halves.
                                    matrix.postTranslate(
                                            -capturedBitmap.getWidth() / 2,
                                            -capturedBitmap.getHeight() / 2);
                                    matrix.postTranslate(centerX + (capturedBitmap.getHeight()) / 2, centerY + (capturedBitmap.getWidth()) / 2);

                                    // A front camera's frame is also flipped horizontally, as
                                    // its preview shows it. preScale applies the flip before the
                                    // translations and the rotation.
                                    if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                                        // The rotation turns a landscape frame upright, so 640x480
                                        // comes out 480x640; preScale mirrors x first, sending
                                        // x=100 to -100 before the other steps.
                                        matrix.postRotate(270);
                                        matrix.preScale(-1, 1);

                                    } else {
                                        matrix.postRotate(270);
                                    }

                                    // createBitmap places the mapped bounds at the origin of the
                                    // new bitmap, so the translations move no pixels out of it;
                                    // filtering smooths the rotated result.
                                    capturedBitmap = Bitmap.createBitmap(capturedBitmap,
                                            0, 0, capturedBitmap.getWidth(),
                                            capturedBitmap.getHeight(), matrix, true);
                                    RectF source = new RectF(0f, 0f, capturedBitmap.getWidth(),
                                            capturedBitmap.getHeight());
                                    RectF target = new RectF(0f, 0f, displayWidth, displayHeight);
                                    matrix.setRectToRect(source, target, ScaleToFit.CENTER);


                                    float[] values = new float[9];
                                    matrix.getValues(values);


                                    // createScaledBitmap stretches to exactly the display size
                                    // without keeping the aspect ratio: a 480x640 frame on a
                                    // 1080x1920 display is scaled 2.25 across and 3 down.
                                    processedBitmap = Bitmap.createScaledBitmap(capturedBitmap, displayWidth, displayHeight, true);

                                    // Saving runs on an AsyncTask so the JPEG encode and file
                                    // write stay off the UI thread; its onPostExecute opens the
                                    // result screen.
                                    SaveImageTask task = new SaveImageTask();
                                    task.execute(processedBitmap);

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 1;
                                    options.inPurgeable = true;
                                    options.inInputShareable = true;

                                    return true;
                                }
                            });


                        }
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        timedCaptureButton.invalidate();
                    }
                    break;
                }

                return true;
            }
        });
        // Capture button shown when no timer is selected; it follows the same timer check as
        // timedCaptureButton, but does not disable the timer views.
        catchButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // PRESSED
                        catchButton.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));

                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // RELEASED

                        catchButton.setBackgroundColor(Color.TRANSPARENT);
                        if (hostActivity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH)) {
                            // As with the timed button, the flash mode is applied before the shot
                            // only on devices that report a flash.
                            cameraView.setFlashMode(flashMode);

                        }

                        progressBar.setVisibility(View.INVISIBLE);
                        if (timerIndex == 1) {
                            countdownHint.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            countdownTick.run();


                        } else if (timerIndex == 2) {
                            countdownHint.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            countdownTick.run();

                        } else if (timerIndex == 3) {
                            countdownHint.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            countdownTick.run();

                        } else {


                            // Same rotation, scaling and save as the timedCaptureButton callback.
                            cameraView.takePicture(new CameraView.PictureCallback() {
                                @Override
                                public boolean onPictureTaken(Bitmap bitmap) {

                                    capturedBitmap = bitmap;
                                    cameraView.stop();

                                    Matrix matrix = new Matrix();
                                    matrix.reset();
                                    matrix.postTranslate(
                                            -capturedBitmap.getWidth() / 2,
                                            -capturedBitmap.getHeight() / 2);
                                    matrix.postTranslate(centerX + (capturedBitmap.getHeight()) / 2, centerY + (capturedBitmap.getWidth()) / 2);

                                    if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                                        matrix.postRotate(270);
                                        matrix.preScale(-1, 1);

                                    } else {
                                        matrix.postRotate(270);
                                    }

                                    capturedBitmap = Bitmap.createBitmap(capturedBitmap,
                                            0, 0, capturedBitmap.getWidth(),
                                            capturedBitmap.getHeight(), matrix, true);
                                    RectF source = new RectF(0f, 0f, capturedBitmap.getWidth(),
                                            capturedBitmap.getHeight());
                                    RectF target = new RectF(0f, 0f, displayWidth, displayHeight);
                                    matrix.setRectToRect(source, target, ScaleToFit.CENTER);


                                    float[] values = new float[9];
                                    matrix.getValues(values);

                                    try {
                                        // If the stretched copy cannot be allocated, the rotated
                                        // frame is saved at its own size instead.
                                        processedBitmap = Bitmap.createScaledBitmap(capturedBitmap, displayWidth, displayHeight, true);
                                    }catch (OutOfMemoryError o){
                                        o.printStackTrace();
                                        processedBitmap = capturedBitmap;
                                    }

                                    SaveImageTask task = new SaveImageTask();
                                    task.execute(processedBitmap);

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 1;
                                    options.inPurgeable = true;
                                    options.inInputShareable = true;

                                    return true;
                                }
                            });


                        }
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        catchButton.invalidate();
                    }
                    break;
                }

                return true;

            }
        });

        // The preview starts inside onCreate; onResume, which follows, starts the camera again 100
        // ms later.
        startPreview();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 2000);

    }

    /**
     * Binds renderer and the chosen camera id to cameraView, starts the camera, then puts
     * currentEffect on the renderer; nothing happens while cameraView is null.
     */
    private void startPreview() {
        if (cameraView != null) {
            cameraView.setPreview(renderer);
            cameraView.setCameraId(cameraFacing);
            cameraView.start();
            if (currentEffect != null) {
                renderer.setShader(currentEffect);
            }
        }
    }

    /**
     * Reconnects the renderer and starts the camera 100 ms later on the handler, so onPause can
     * remove that start if the activity pauses first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.setPreview(renderer);

            handler.postDelayed(new Runnable() {
                public void run() {
                    cameraView.start();

                }
            }, 100);
        }
        // A countdown that onPause held goes on; timedCaptureButton stays disabled while it runs.
        if (!timedCaptureButton.isEnabled()) {
            // The next tick comes one second after resuming and shows the count as it stood when
            // the activity paused.
            handler.postDelayed(countdownTick, 1000);
        }

    }

    @Override
    protected void onPause() {
        // The camera is stopped before the activity pauses, and a queued countdown tick or
        // camera start waits for onResume.
        handler.removeCallbacksAndMessages(null);
        if (cameraView != null)
            cameraView.stop();

        super.onPause();
    }

    /**
     * Runs on every setContentView; on the call from onCreate, renderer has not been created yet,
     * so startPreview and onResume set the preview again.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        cameraView = (CameraView) findViewById(R.id.camera);
        cameraView.setPreview(renderer);
        // The DISPLAY policy asks cameraView to size the preview from the display.
        cameraView.setPreviewSizePolicy(CameraView.PreviewSizePolicy.DISPLAY);
    }

    /**
     * Feeds effectIcons to the gallery, one image view per icon, each drawn over the gallery item
     * background.
     */
    public class GalleryAdapter extends BaseAdapter {
        private int galleryBackground;
        Integer[] iconIds;

        public GalleryAdapter(Integer[] icons) {
            iconIds = icons;
            // The background comes from MyGallery's galleryItemBackground, and is 0 when that
            // attribute is absent.
            TypedArray styles = obtainStyledAttributes(R.styleable.MyGallery);
            galleryBackground = styles.getResourceId(R.styleable.MyGallery_android_galleryItemBackground,
                    0);
            styles.recycle();
        }

        @Override
        public int getCount() {

            // One item per icon, so the gallery shows as many effects as effectIcons holds.
            return iconIds.length;
        }

        @Override
        public Object getItem(int position) {

            // Item and id are both the position itself; the click listener reads the position
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated and given its icon and background only when convertView is
            // null; a passed-in view is returned as it is.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.camera_adapter,
                        parent, false);
                ViewHolder holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.imageView.setImageResource(iconIds[position]);
                holder.imageView.setBackgroundResource(galleryBackground);
                convertView.setTag(holder);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;

        }

    }

    /**
     * Drives the self-timer, called once per second through countdownTick. While countdownSeconds
     * is above zero it shows the number and schedules the next tick. At zero it takes the picture,
     * stops rescheduling, enables the timer and capture buttons again and re-arms the count. The
     * capture buttons call it only when timerIndex is 1, 2 or 3.
     */
    public void tickCountdown() {
        // With a 3-second timer the ticks show 3, 2, 1, and the fourth tick, about three seconds
        // after the first, finds 0 and shoots.
        if (countdownSeconds > 0) {
            countdownText.setText("" + countdownSeconds);
            handler.postDelayed(countdownTick, 1000);

        }
        if (countdownSeconds == 0) {
            // Removes any queued tick so none runs after the shot.
            handler.removeCallbacks(countdownTick);
            // Same rotation, scaling and save as the capture button callbacks.
            cameraView.takePicture(new CameraView.PictureCallback() {
                @Override
                public boolean onPictureTaken(Bitmap bitmap) {

                    capturedBitmap = bitmap;
                    cameraView.stop();

                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.postTranslate(
                            -capturedBitmap.getWidth() / 2,
                            -capturedBitmap.getHeight() / 2);
                    matrix.postTranslate(centerX + (capturedBitmap.getHeight()) / 2, centerY + (capturedBitmap.getWidth()) / 2);

                    if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                        matrix.postRotate(270);
                        matrix.preScale(-1, 1);

                    } else {
                        matrix.postRotate(270);
                    }

                    capturedBitmap = Bitmap.createBitmap(capturedBitmap,
                            0, 0, capturedBitmap.getWidth(),
                            capturedBitmap.getHeight(), matrix, true);
                    RectF source = new RectF(0f, 0f, capturedBitmap.getWidth(),
                            capturedBitmap.getHeight());
                    RectF target = new RectF(0f, 0f, displayWidth, displayHeight);
                    matrix.setRectToRect(source, target, ScaleToFit.CENTER);


                    float[] values = new float[9];
                    matrix.getValues(values);


                    processedBitmap = Bitmap.createScaledBitmap(capturedBitmap, displayWidth, displayHeight, true);

                    SaveImageTask task = new SaveImageTask();
                    task.execute(processedBitmap);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;


                    return true;
                }
            });
            // The buttons are enabled right after takePicture is called, before its callback runs.
            timer3Button.setEnabled(true);
            timer5Button.setEnabled(true);
            timer10Button.setEnabled(true);
            timerOffButton.setEnabled(true);
            timedCaptureButton.setEnabled(true);
            // Re-arm the countdown; the decrement below brings it back to the chosen value
            if (timerIndex == 1) {
                // The value is one above the chosen duration because the decrement below runs on
                // this tick too: 4 becomes 3, so the next countdown again shows 3, 2, 1.
                countdownSeconds = 4;
                countdownText.setText("");

            } else if (timerIndex == 2) {
                countdownSeconds = 6;
                countdownText.setText("");

            } else if (timerIndex == 3) {
                countdownSeconds = 11;
                countdownText.setText("");

            }

        }
        // Runs on every tick, including the shooting one.
        countdownSeconds--;
    }

    /*
     * Saves the captured image to external storage, in the app's folder
     */
    class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        /**
         * Absolute path of the file just written, passed on to the result screen.
         */
        String savedPath;


        @Override
        protected Boolean doInBackground(Bitmap... data) {

            // doInBackground runs on a worker thread, so only file work happens here, with no view
            // access.
            return saveInBackground(data);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs back on the UI thread, where starting an activity and touching
            // cameraView are allowed.
            openResultScreen(result);

        }

        protected Boolean saveInBackground(Bitmap... data) {

            // Only the first bitmap passed to execute is saved.
            return saveBitmap(data[0]);

        }

        private boolean saveBitmap(Bitmap bitmap) {

            // Target folder is the creations folder under AppConfig.folderName at the root of
            // external storage.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/creations/");

            // Creates the folder and any missing parents; if it is still missing, opening the
            // stream below throws and the save reports false.
            dir.mkdirs();
            // The name holds a random number from 0 to 9999, drawn again while a file has it.
            String fileName = "Image-" + new Random().nextInt(10000) + ".jpg";
            File file = new File(dir, fileName);
            while (file.exists())
                file = new File(dir, "Image-" + new Random().nextInt(10000) + ".jpg");
            boolean saved = false;
            try {
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                    // JPEG at quality 90; saved takes the result of compress, so a failed encode
                    // reports false even without an exception.
                    saved = bitmap.compress(CompressFormat.JPEG, 90, outStream);
                    outStream.flush();
                } finally {
                    // The stream is closed even when compress or flush throws.
                    outStream.close();
                }
            } catch (Exception e) {
                // Any exception, from opening, writing or closing, turns into a false result.
                saved = false;
                e.printStackTrace();
            }
            // The path is recorded whether or not the write succeeded.
            savedPath = file.getAbsolutePath();


            // The media scan adds the new file to the device's media index so other apps can see
            // it; the completion listener does nothing.
            MediaScannerConnection.scanFile(MyActivity.this, new String[]{
                            file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
            return saved;
        }

        /**
         * Opens FunnyCameraPhoto with the saved path when the save succeeded, otherwise shows a
         * toast; either way it restarts the camera that the capture callback stopped.
         */
        protected void openResultScreen(Boolean result) {
            Intent intent;
            intent = new Intent(getApplicationContext(), FunnyCameraPhoto.class);
            intent.putExtra("path", savedPath);
            // The result screen gets the file path under "path" and the value 1 under "isfrom".
            intent.putExtra("isfrom", 1);
            if (result) {
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! the photo could not be saved",
                        Toast.LENGTH_LONG).show();
            }
            // The camera restarts and currentEffect is set on the renderer again, so the preview
            // comes back with the same effect.
            cameraView.start();
            renderer.setShader(currentEffect);
        }
    }
}
