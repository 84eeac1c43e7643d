/*
 * Runs the photo editor screen. onCreate loads the photo from a file or a remote URL and wires the
 * panels, whose handlers stack TouchImageView layers for items, paint strokes and text over the
 * photo. panelState names the open panel, so onBackPressed closes just that one and sub-panels
 * unwind to their parent. Rotate, item, text, warp and paint edits push a one-letter code onto
 * editHistory, and undo pops the newest code and reverses that kind of edit. The loadX methods
 * fill currentBitmap with an item, and loadSelectedLayer with applyColorFilter recolours the top
 * layer from the seek bars. captureView turns the canvas into a bitmap that is saved as PNG, set
 * as wallpaper or shared.
 */
package raldano.makeupart;

import raldano.makeupart.discreteseekbar.DiscreteSeekBar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Animation.AnimationListener {

    /**
     * Wraps a Matrix so the rotate handler can push a copy of transformMatrix onto matrixHistory.
     * Undo of R reads the newest holder, copies its matrix back into transformMatrix and removes
     * it, so each rotate press can be reversed once.
     */
    class MatrixHolder {
        Matrix matrix = new Matrix();
    }

    /**
     * The paint handlers dim each of these to half alpha and make it unclickable while its action
     * has nothing to work on. They judge that from the sizes of BrushCanvas.paths and
     * BrushCanvas.undonePaths, so any code that changes those lists must update these buttons too.
     */
    protected static Button paintUndoButton, paintRedoButton, paintResetButton;
    public static int NO_SELECTION = -1, MAX_PROGRESS = 100;
    /**
     * Paint brush opacity. The paint opacity slider's transformer writes the raw slider value
     * here. It starts at 255.
     */
    public static int brushOpacity = 255;
    /**
     * Scale mode that ImageTouchListener reads during a two-finger pinch: 0 scales both axes, 1
     * only x and 2 only y. Confirm, cancel and Back from text set it to -1, which skips scaling
     * but still lets the pinch rotate. The field is static and keeps its value from an earlier
     * instance, which is why onCreate sets it back to 0.
     */
    static int scaleMode = 0;
    protected static float[] pointsBuffer = new float[882], meshX = new float[882], meshY = new float[882];
    /**
     * Warp brush size. The warp size slider sets it to progress * 60 / 100 + 40 in integer
     * arithmetic, so progress 0 to 100 maps to 40 to 100. The starting value of 70 is what
     * progress 50 gives.
     */
    public static double defaultSize = 70;
    static int actionCount = 0;
    /**
     * Value of the eraser feather slider, clamped to at least 1 by its transformer.
     * CircleOverlayView adds (100 - defaultScale) * radius / 150 to the preview radius to get its
     * gradient ring, so a lower value gives a wider ring. The dialog slider starts from this value
     * each time it opens.
     */
    protected static float defaultScale = 50;
    /**
     * Eraser brush size in percent, clamped to at least 1 by its transformer. CircleOverlayView
     * multiplies its preview radius by defaultProgress / 100, and the dialog slider starts from
     * this value each time it opens.
     */
    protected static int defaultProgress = 50;
    /**
     * Toggled by the brightness button and true while its panel is open. Back from stateBrightness
     * clears it.
     */
    protected boolean brightnessActive;
    AppInfo[] stickerLayers;
    Bundle launchExtras;
    ProgressBar loadingBar;
    /**
     * Gallery position of the last font tapped, passed straight to applyFont.
     */
    int lastSelection;
    private ImageView rotatedPhotoImage;
    private ImageView photoImage;
    /**
     * Layers drawn over the photo, oldest first. Most handlers act only on the last entry. An
     * entry can stay in this list while its view is off canvasLayout: during warp all views are
     * detached, and undo of T removes only the view. Code that walks canvasLayout children
     * therefore cannot assume they match this list.
     */
    private ArrayList<TouchImageView> stickers;
    private ArrayList<String> editHistory;
    /**
     * Holds the last canvas capture, written by captureCanvasBitmap and by the wallpaper handler.
     */
    private Bitmap drawingCache;
    /**
     * Copies of transformMatrix, one pushed by each rotate press and newest last. Undo of R
     * restores the newest copy and removes it.
     */
    private ArrayList<MatrixHolder> matrixHistory;
    private LinearLayout warpToolsBar;
    private RelativeLayout canvasLayout;
    private RelativeLayout confirmBar;
    private RelativeLayout rootLayout;
    private LinearLayout mainToolbar;
    private LinearLayout itemToolbar;
    /**
     * Display size in pixels, read from the display metrics in onCreate. In this class it only
     * sizes the eraser hint toast.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Canvas size set by the first global layout callback, and 0 until then. canvasHeight already
     * leaves out the main toolbar. Paint, eraser, warp and item placement all read these values.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Bar heights measured in that same layout pass. addLayer uses confirmBarHeight to centre a
     * new item on the space above the confirm bar.
     */
    private int mainToolbarHeight;
    private int confirmBarHeight;
    private Button undoButton;
    Typeface typeface;
    Button cancelButton;
    Button applyButton;
    Button rotateButton;
    Button flipButton;
    Button resetButton;
    Button textOpacityButton;
    ImageButton textShadowColorButton;
    ImageButton textBorderColorButton;
    LinearLayout textShadowPanel;
    LinearLayout textOpacityPanel;
    LinearLayout textBorderPanel;
    RelativeLayout fontPanel;
    RelativeLayout textEnteredLayout;
    DiscreteSeekBar borderWidthSeekBar;
    DiscreteSeekBar textOpacitySeekBar;
    DiscreteSeekBar shadowOffsetSeekBar;
    private Animation swingAnimation;
    private Animation slideRightOutAnimation;
    private Animation fadeInAnimation2;
    private LinearLayout colorBar;
    private Button blurButton, brightButton, opacityButton, contrastButton, brightnessButton;
    private RelativeLayout paintLayout;
    private LinearLayout opacityBar;
    private Button scaleButton, horizontalButton, verticalButton, equalButton;
    private LinearLayout scaleBar;
    private Button scaleResetButton;
    private LinearLayout colorPanel2;
    private DiscreteSeekBar brightnessSeekBar;
    private Button warpZoomInButton;
    private Button warpZoomOutButton, warpAntiClockwiseButton;
    private Button warpClockwiseButton, intensityButton, alphaButton, warpResetButton, addButton, faceButton;
    private Button saveButton;
    private Button eraserButton;
    /**
     * The working item bitmap. It is set by the loadX methods, by the paint OK handler and by the
     * eraser back handler, and the flip button mirrors it. applyColorFilter always draws from it
     * and never from the sticker's displayed bitmap, so repeated slider moves start from the same
     * source and do not compound.
     */
    private Bitmap currentBitmap;
    /**
     * Params for canvasLayout itself: full height, with the main toolbar height as bottom margin.
     */
    private RelativeLayout.LayoutParams canvasParams;
    /**
     * Full-height params with no margin. Stickers get these whenever no slider panel pushes them
     * upward.
     */
    private RelativeLayout.LayoutParams canvasLayoutParams;
    /**
     * Params that fit the top sticker into the space above the RGB panel. The colour button
     * rebuilds them on each press from the bar's current height.
     */
    private RelativeLayout.LayoutParams aboveRgbParams;
    /**
     * Params that fit the top sticker above the brightness panel, rebuilt on each brightness
     * button press.
     */
    private RelativeLayout.LayoutParams aboveBrightnessParams;
    private int activeLayerIndex;
    private DiscreteSeekBar redSeekBar, greenSeekBar, blueSeekBar, warpSizeSeekBar;
    /**
     * Channel multipliers for applyColorFilter, each equal to slider progress / 128. Progress 128
     * gives 1.0, which leaves the channel unchanged, and 192 gives 1.5.
     */
    private float redFactor, greenFactor, blueFactor;
    private RelativeLayout.LayoutParams fullLayoutParams;
    private Animation panelInAnim;
    private Animation panelOutAnim;
    /**
     * Apps that accept a PNG share and pass getShareTargets' package filter. The share grid is
     * built in the same order, so a grid position indexes this list directly.
     */
    private List<ResolveInfo> shareTargets;
    private TextView loadingText;
    private LinearLayout warpSizeBar;
    private DiscreteSeekBar alphaSeekBar;
    private RelativeLayout sharePanel;
    private LinearLayout eyelidBar;
    private RelativeLayout paintOpacityLayout;
    private LinearLayout eraseLayout;
    private BrushCanvas brushCanvas;
    private LinearLayout doneLayout;
    private RelativeLayout chinLayer;
    private LinearLayout colorPanel3;
    private DiscreteSeekBar paintOpacitySeekBar;
    private RelativeLayout textDoneLayout;
    private RelativeLayout brushSizeLayout;
    private int pendingCategory, pendingItem;
    private SharedPreferences preferences;
    /**
     * Rendered preview of the text being edited. Its text field stays null until the text dialog
     * is accepted, and the style handlers change nothing while it is null.
     */
    private ClassicView classicView;
    private Bitmap savedBitmap;
    private Animation rightInAnimation;
    private Button helpButton;
    private boolean isProcessing;
    private Animation rightOutAnimation;
    private RelativeLayout warpLayout;
    protected boolean colorSeekBarsVisible;
    protected int eraserCount;
    protected RelativeLayout.LayoutParams aboveOpacityParams;
    /**
     * Decides what the brush size button does with the dialog it builds: at 0 or an even value the
     * dialog is shown, and at an odd value the new dialog is dismissed, so nothing appears.
     */
    protected int featherDialogState;
    /**
     * Erasing overlay for the top sticker, built on each eraser press. The reset and back buttons,
     * Back and the brush size slider all act on it.
     */
    protected FeatherView eraserView;
    protected int currentIndex;
    /**
     * Preview circle in the brush size dialog, redrawn whenever either slider in that dialog
     * moves.
     */
    protected CircleOverlayView brushPreview;
    /**
     * True while the RGB panel is open. The colour button toggles it, and Back from stateRgb
     * clears it.
     */
    protected boolean colorModeActive;
    /**
     * Records which panel is open: 0 is none, else one of the state values below. statePaintOpacity
     * and stateBrushSize are the paint opacity and size sliders.
     */
    private int panelState = 0;
    /**
     * Panel state values. Back from stateEraser, stateOpacity, stateBrightness or stateRgb returns
     * to stateAdjust. Back from statePaintOpacity or stateBrushSize returns to statePaint. Back
     * from the other states goes to 0.
     */
    final int stateShare = 1;
    final int stateAdjust = 2;
    final int stateWarp = 3;
    final int stateText = 4;
    protected final int stateScale = 5;
    private final int stateEraser = 6;
    private final int statePaint = 7;
    /**
     * No constant has the value 8. onBackPressed still has a branch for 8, and it only resets the
     * state to 0.
     */
    private final int stateBrightness = 9;
    private final int stateRgb = 10;
    private final int stateOpacity = 11;
    private final int statePaintOpacity = 12;
    private final int stateBrushSize = 13;
    private boolean hasLoaded = false;
    /**
     * lastBitmap holds the latest recoloured or erased sticker bitmap and is cleared when an edit
     * is confirmed or cancelled. backupBitmap is captured once, when the first paint, text,
     * rotate, warp or item edit begins. Undo with an empty history and undo of W show it again.
     */
    private Bitmap lastBitmap = null, backupBitmap = null;
    /**
     * transformMatrix is the image matrix of the photo views and is changed by ImageTouchListener
     * gestures. savedMatrix is its copy from the start of a gesture, which each move starts from.
     * preWarpMatrix is its copy from when warp mode opened, and undo of W restores it.
     */
    private Matrix transformMatrix = new Matrix(), savedMatrix = new Matrix(), preWarpMatrix = new Matrix();
    /**
     * Added to each colour channel by applyColorFilter; loadSelectedLayer sets it before any use.
     */
    private float brightnessOffset = 50;
    private boolean reopenedByUndo = false;
    /**
     * Index into stickers of the layer being adjusted. Nearly every handler sets it to the last
     * index, or to 0 when the list is empty, before using it.
     */
    private int selectedIndex = 0;
    /**
     * Set when a new item layer is added. The next loadSelectedLayer then resets the colour,
     * brightness and alpha bars to neutral before it reads them, so a new item does not inherit
     * the previous item's adjustment.
     */
    private boolean barsNeedReset = false;
    /**
     * True until the first rotate press. That press captures the canvas and moves the display from
     * photoImage to rotatedPhotoImage.
     */
    protected boolean firstRotation = true;
    /**
     * The top sticker's matrix when the scale panel opened. The scale reset button and Back from
     * the scale panel both use it.
     */
    private Matrix scaleStartMatrix = new Matrix();
    /**
     * True until backupBitmap has been captured. Each handler that captures the snapshot clears
     * it, so the snapshot is taken only once.
     */
    private boolean needsSnapshot = true;
    /**
     * Makes the eraser hint toast appear only on the first eraser press.
     */
    protected boolean eraserHintShown = false;
    protected boolean inCropMode = false;
    /**
     * Guards startAddingLayer against starting a second layer while one is being added. The
     * wallpaper handler also sets it, so that the share panel's slide-out, when it ends, opens the
     * live wallpaper screen; that animation listener clears it again.
     */
    private boolean animating = false;
    /**
     * Request code for ListActivity. onActivityResult adds a layer only for results that carry
     * this code.
     */
    private int listRequestCode = 777;
    /**
     * Folders of downloaded items, relative to external storage. A folder's position in this list
     * is the category id used by the loadX methods, by the undo switch and by onActivityResult.
     */
    private ArrayList<String> assetFolders = new ArrayList<>();
    /**
     * Item bitmaps per category. Each category's loadX method rebuilds its list: bundled drawables
     * first, then downloaded files, then a placeholder as the last entry.
     */
    ArrayList<Bitmap> eyelashBitmaps = new ArrayList<>();
    ArrayList<Bitmap> eyeMakeupBitmaps = new ArrayList<>();
    ArrayList<Bitmap> eyeBitmaps = new ArrayList<>();
    ArrayList<Bitmap> hairBitmaps = new ArrayList<>();
    ArrayList<Bitmap> mouthBitmaps = new ArrayList<>();
    ArrayList<Bitmap> jewelryBitmaps = new ArrayList<>();
    ArrayList<Bitmap> earBitmaps = new ArrayList<>();
    ArrayList<Bitmap> lensBitmaps = new ArrayList<>();
    ArrayList<Bitmap> eyebrowBitmaps = new ArrayList<>();
    ArrayList<Bitmap> lipBitmaps = new ArrayList<>();
    ArrayList<Bitmap> faceBitmaps = new ArrayList<>();
    ArrayList<Bitmap> maskBitmaps = new ArrayList<>();
    ArrayList<Bitmap> specBitmaps = new ArrayList<>();
    ArrayList<Bitmap> capBitmaps = new ArrayList<>();
    ArrayList<Bitmap> shadowBitmaps = new ArrayList<>();
    /**
     * The text starts white.
     */
    int textColor = Color.WHITE;
    /**
     * Text border and shadow colours. onCreate replaces a value of 0 with black and gray.
     */
    int borderColor = 0;
    int shadowColor = 0;
    /**
     * Text border stroke width in pixels. The border slider stores a value of 0 as 1.
     */
    private int borderWidth = 1;
    private int effectIndex = 0;
    /**
     * Text alpha from 0 to 0.99, set by the text opacity slider.
     */
    private float textAlpha = 1.0F;
    /**
     * The 14 bundled fonts shown in the font gallery, in the same order that applyFont's switch
     * uses.
     */
    ArrayList<Typeface> typefaces = new ArrayList<>();
    /**
     * Opaque white, the paint picker's starting color.
     */
    public static int paintColor = Color.WHITE;
    /**
     * Paint brush size. The brush size slider writes its raw value here and redraws the brush
     * canvas.
     */
    public static int brushSize = 100;
    protected static float[] warpVertices = new float[882];
    protected static float[] warpOriginals = new float[882];
    /**
     * Warp tool, set by the warp buttons: 1 clockwise, 2 anticlockwise, 3 zoom out, 4 zoom in and
     * 5 reset. Entering warp mode selects 3.
     */
    static int warpMode = 0;
    /**
     * The photo bitmap. onCreate decodes it for the two file sources. The first rotate press
     * replaces it with a canvas capture, and committing a warp replaces it with the warped result.
     */
    private Bitmap baseBitmap;
    /**
     * Created on the first warp at the warp layout's size, then reused with a new bitmap.
     */
    private WarpView warpView;
    private LinearLayout brightnessPanel;
    private Button textButton;
    /**
     * Font of the text preview, set by applyFont. It is null until a font has been chosen with
     * text present.
     */
    Typeface textFont;
    Button textEditButton;
    Button textTypeButton;
    Button textBorderButton;
    Button textColorButton;
    Button textShadowButton;
    private Animation downMiddleAnimation;
    private Button warpButton;
    private Button itemsButton;
    private Button rotatePhotoButton;
    private Button confirmButton;
    private Button colorButton;
    /**
     * Counts colour button presses. The opacity and brightness handlers hide the RGB bar only once
     * the colour button has been pressed at least once.
     */
    private int colorClickCount;
    private RelativeLayout eraserContainer;
    private LinearLayout paintOptionsBar;
    private LinearLayout textLayout;
    private Button closeButton;
    protected boolean colorBarShown;
    /**
     * Counts opacity button presses. While it is still 0 the opacity handler always takes its
     * opening branch.
     */
    protected int opacityClickCount;
    /**
     * Set when warp mode opens. The discard button commits the warp only while it is set, then
     * clears it.
     */
    private boolean warpActive;
    /**
     * True while the opacity bar is open. The other adjustment buttons and Back clear it.
     */
    protected boolean opacityActive;
    private boolean preferencesPlaceholder;
    ArrayList<Bitmap> loadedBitmaps;
    private int shadowOffset;
    ArrayList<Bitmap> bitmapList;

    // Returns the rotation in degrees stored in the image's EXIF orientation tag.
    public int getExifRotation(Context context, Uri selectedImage, String path) {
        // Any exception, such as an unreadable file, is logged and falls through to return 0, so
        // the caller then rotates by nothing.
        try {
            // Announces a change on the given content URI first. The EXIF data itself is read from
            // the file path, not from the URI.
            context.getContentResolver().notifyChange(selectedImage, null);
            File file = new File(path);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // Only the three plain rotations are mapped. Mirrored or transposed orientations reach
            // the default and give 0. For example ORIENTATION_ROTATE_90 returns 90, which the
            // caller passes to postRotate.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(raldano.makeupart.R.layout.activity_main);
        // Registers this activity for preference changes; onDestroy unregisters it.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        // scaleMode and warpMode are static and can hold values from an earlier instance, so they
        // are reset here before any handler reads them.
        scaleMode = 0;
        warpMode = 0;
        stickerLayers = new AppInfo[10];
        stickers = new ArrayList<>();
        editHistory = new ArrayList<>();
        // Looks up every view once. The handlers below reach them through these fields and the
        // final locals.
        warpToolsBar = (LinearLayout) findViewById(raldano.makeupart.R.id.wrapRelative);
        photoImage = (ImageView) findViewById(raldano.makeupart.R.id.image);
        rotatedPhotoImage = (ImageView) findViewById(raldano.makeupart.R.id.otherImage);
        mainToolbar = (LinearLayout) findViewById(raldano.makeupart.R.id.bottom_relative1);
        itemToolbar = (LinearLayout) findViewById(raldano.makeupart.R.id.bottom_relative2);
        canvasLayout = (RelativeLayout) findViewById(raldano.makeupart.R.id.mid_relative);
        rootLayout = (RelativeLayout) findViewById(raldano.makeupart.R.id.relative);
        confirmBar = (RelativeLayout) findViewById(raldano.makeupart.R.id.optionsRelative);
        rotatePhotoButton = (Button) findViewById(raldano.makeupart.R.id.rotate);
        textButton = (Button) findViewById(raldano.makeupart.R.id.text);
        itemsButton = (Button) findViewById(raldano.makeupart.R.id.items);
        confirmButton = (Button) findViewById(raldano.makeupart.R.id.yes);
        Button textYesButton = (Button) findViewById(raldano.makeupart.R.id.text_yes);

        cancelButton = (Button) findViewById(raldano.makeupart.R.id.no);
        closeButton = (Button) findViewById(raldano.makeupart.R.id.close);

        Button textNoButton = (Button) findViewById(raldano.makeupart.R.id.text_no);
        flipButton = (Button) findViewById(raldano.makeupart.R.id.flip);
        brightButton = (Button) findViewById(raldano.makeupart.R.id.bright);
        colorButton = (Button) findViewById(raldano.makeupart.R.id.color);
        brightnessSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.seekBar_brightness);
        brightnessPanel = (LinearLayout) findViewById(raldano.makeupart.R.id.seekbarTopLinear);
        warpLayout = (RelativeLayout) findViewById(raldano.makeupart.R.id.warp_layout);
        scaleBar = (LinearLayout) findViewById(raldano.makeupart.R.id.bottom_relative4);
        warpSizeBar = (LinearLayout) findViewById(raldano.makeupart.R.id.seekbar_warp);
        warpSizeSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.seekbar_warp_radius);
        warpButton = (Button) findViewById(raldano.makeupart.R.id.warp);
        scaleButton = (Button) findViewById(raldano.makeupart.R.id.scale);
        verticalButton = (Button) findViewById(raldano.makeupart.R.id.vertical);
        horizontalButton = (Button) findViewById(raldano.makeupart.R.id.horizontal);
        equalButton = (Button) findViewById(raldano.makeupart.R.id.equal);
        scaleResetButton = (Button) findViewById(raldano.makeupart.R.id.scale_reset);
        Button scaleCancelButton = (Button) findViewById(raldano.makeupart.R.id.scale_cancel);
        warpClockwiseButton = (Button) findViewById(raldano.makeupart.R.id.warp_clockwise);
        warpAntiClockwiseButton = (Button) findViewById(raldano.makeupart.R.id.warp_anti_clockwise);
        warpZoomOutButton = (Button) findViewById(raldano.makeupart.R.id.warp_zoom_out);
        warpZoomInButton = (Button) findViewById(raldano.makeupart.R.id.warp_zoom_in);
        warpResetButton = (Button) findViewById(raldano.makeupart.R.id.warp_reset);
        Button warpDiscardButton = (Button) findViewById(raldano.makeupart.R.id.warp_discard);
        undoButton = (Button) findViewById(raldano.makeupart.R.id.undo);
        opacityButton = (Button) findViewById(raldano.makeupart.R.id.opacity);
        eraserButton = (Button) findViewById(raldano.makeupart.R.id.item_eraser);
        opacityBar = (LinearLayout) findViewById(raldano.makeupart.R.id.seekbar_opacity);
        alphaSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.seekbar_opacity_radius);
        eraseLayout = (LinearLayout) findViewById(raldano.makeupart.R.id.eraseRelative);
        Button eraserBrushSizeButton = (Button) findViewById(raldano.makeupart.R.id.eraser_brush_size);
        Button eraserResetButton = (Button) findViewById(raldano.makeupart.R.id.eraser_reset);
        Button eraserBackButton = (Button) findViewById(raldano.makeupart.R.id.eraser_back);
        paintLayout = (RelativeLayout) findViewById(raldano.makeupart.R.id.paint_layout);
        Button paintButton = (Button) findViewById(raldano.makeupart.R.id.paint);
        paintOptionsBar = (LinearLayout) findViewById(raldano.makeupart.R.id.paint_options);
        Button paintOkButton = (Button) findViewById(raldano.makeupart.R.id.paint_ok);
        Button paintColorButton = (Button) findViewById(raldano.makeupart.R.id.paint_color);
        paintUndoButton = (Button) findViewById(raldano.makeupart.R.id.paint_undo);
        paintRedoButton = (Button) findViewById(raldano.makeupart.R.id.paint_redo);
        paintResetButton = (Button) findViewById(raldano.makeupart.R.id.paint_reset);
        Button paintBrushSizeButton = (Button) findViewById(raldano.makeupart.R.id.paint_brush_size);
        DiscreteSeekBar paintBrushSizeSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.paint_brush_size_seek);
        Button paintOpacityButton = (Button) findViewById(raldano.makeupart.R.id.paint_opacity);
        paintOpacitySeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.paint_brush_opacity);
        brushSizeLayout = (RelativeLayout) findViewById(raldano.makeupart.R.id.paint_brush_size_seek_lay);
        paintOpacityLayout = (RelativeLayout) findViewById(raldano.makeupart.R.id.paint_brush_opacity_lay);
        colorBar = (LinearLayout) findViewById(raldano.makeupart.R.id.rgb_seekbar_lay);
        redSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.sb_red);
        greenSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.sb_green);
        blueSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.sb_blue);
        loadingBar = (ProgressBar) findViewById(raldano.makeupart.R.id.loading);
        loadingText = (TextView) findViewById(raldano.makeupart.R.id.loading_text);
        GridView optionsGrid = (GridView) findViewById(raldano.makeupart.R.id.options_grid);
        Button saveCreationButton = (Button) findViewById(raldano.makeupart.R.id.save);
        Button wallButton = (Button) findViewById(raldano.makeupart.R.id.wall);
        sharePanel = (RelativeLayout) findViewById(raldano.makeupart.R.id.show_options);
        rightOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), raldano.makeupart.R.anim.right_out);
        // Order matters here: a folder's position is the category id, from 0 for eye makeup to 13
        // for specs, and the loadX methods read their folder by that position.
        assetFolders.add("/FunnyPhotoEditor/.eyemakeups/");
        assetFolders.add("/FunnyPhotoEditor/.caps/");
        assetFolders.add("/FunnyPhotoEditor/.ears/");
        assetFolders.add("/FunnyPhotoEditor/.eyes/");
        assetFolders.add("/FunnyPhotoEditor/.faces/");
        assetFolders.add("/FunnyPhotoEditor/.hairs/");
        assetFolders.add("/FunnyPhotoEditor/.baldhead/");
        assetFolders.add("/FunnyPhotoEditor/.eyebrows/");
        assetFolders.add("/FunnyPhotoEditor/.masks/");
        assetFolders.add("/FunnyPhotoEditor/.mouths/");
        assetFolders.add("/FunnyPhotoEditor/.jewlerys/");
        assetFolders.add("/FunnyPhotoEditor/.lenss/");
        assetFolders.add("/FunnyPhotoEditor/.scarch/");
        assetFolders.add("/FunnyPhotoEditor/.spects/");

        // Text style defaults. openTextEditor restores the same values for each new text.
        textColor = Color.WHITE;
        borderColor = 0;
        shadowColor = 0;
        shadowOffset = 0;
        borderWidth = 1;
        textAlpha = 1.0f;
        textEditButton = (Button) findViewById(raldano.makeupart.R.id.textedit);
        textTypeButton = (Button) findViewById(raldano.makeupart.R.id.texttype);
        textBorderButton = (Button) findViewById(raldano.makeupart.R.id.textboarder);
        textColorButton = (Button) findViewById(raldano.makeupart.R.id.textcolor);
        textShadowButton = (Button) findViewById(raldano.makeupart.R.id.textdhadow);
        classicView = (ClassicView) findViewById(raldano.makeupart.R.id.textview);
        fontPanel = (RelativeLayout) findViewById(raldano.makeupart.R.id.font_lay);

        textBorderColorButton = (ImageButton) findViewById(raldano.makeupart.R.id.textboardercolor);
        borderWidthSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.seekbar);
        textBorderPanel = (LinearLayout) findViewById(raldano.makeupart.R.id.textboarderlay);
        textShadowColorButton = (ImageButton) findViewById(raldano.makeupart.R.id.textshadowcolor);
        shadowOffsetSeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.seekbarshadow);
        textShadowPanel = (LinearLayout) findViewById(raldano.makeupart.R.id.textshadowlay);
        textOpacityButton = (Button) findViewById(raldano.makeupart.R.id.textopacity);
        textOpacitySeekBar = (DiscreteSeekBar) findViewById(raldano.makeupart.R.id.opacityseekbar);
        textOpacityPanel = (LinearLayout) findViewById(raldano.makeupart.R.id.textopacitylay);
        textEnteredLayout = (RelativeLayout) findViewById(raldano.makeupart.R.id.textentered);
        Gallery gallery = (Gallery) findViewById(raldano.makeupart.R.id.galleryview);
        textLayout = (LinearLayout) findViewById(raldano.makeupart.R.id.text_layout);
        textDoneLayout = (RelativeLayout) findViewById(raldano.makeupart.R.id.text_done_layoput);
        rightInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), raldano.makeupart.R.anim.right_in);
        doneLayout = (LinearLayout) findViewById(raldano.makeupart.R.id.options_done_lay);
        ImageButton showOptionsButton = (ImageButton) findViewById(raldano.makeupart.R.id.show_options121);
        rightOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), raldano.makeupart.R.anim.right_out);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // Opens the share panel and records stateShare, so Back closes it.
        showOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePanel.startAnimation(rightInAnimation);
                sharePanel.setVisibility(View.VISIBLE);
                panelState = stateShare;
            }
        });

        // Match-parent params, shared by the photo views, the eraser container and a sticker being
        // scaled.
        fullLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        BitmapFactory.Options dimensionsOpts = new BitmapFactory.Options();
        dimensionsOpts.inSampleSize = 2;
        // isfrom selects the photo source. 1 decodes the file in extra path, 2 decodes the file in
        // extra imagePath and applies its EXIF rotation, and 3, 4 and any other value show a
        // remote URL through the image loader. A missing isfrom reads as 0 and takes the last
        // branch.
        Bundle extras = getIntent().getExtras();
        int isfrom = extras.getInt("isfrom");

        // The interstitial is shown only when canShowAd and adCloseCount agree: false with a count
        // of 0, or true with a count above 0. It also needs a non-null ad that is loaded,
        // and ads enabled in AppConfig.
        if ((!LauncherActivity.canShowAd && LauncherActivity.adCloseCount == 0)
                || (LauncherActivity.canShowAd && LauncherActivity.adCloseCount > 0)) {
            if (LauncherActivity.interstitialAd != null && LauncherActivity.interstitialAd.isLoaded()
                    && AppConfig.showAds) {
                LauncherActivity.interstitialAd.show();
            }
        }

        if (isfrom == 1) {
            String photoPath = extras.getString("path");
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first decode reads only the dimensions and allocates no pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            bmOptions.inJustDecodeBounds = false;

            // Large photos are downsampled toward about 1000 px on the long side. For 4000 px the
            // sample is 4000 / 1000 = 4, and 4000 / 4 = 1000 is not above 1000, so it stays 4. For
            // 5500 px the sample is 5, and 5500 / 5 = 1100 is above 1000, so it becomes 6. Photos
            // up to 3320 px are decoded at full size.
            if (Math.max(photoW, photoH) > 3320) {
                bmOptions.inSampleSize = Math.max(photoW, photoH) / 1000;
                if (Math.max(photoW, photoH) / (bmOptions.inSampleSize) > 1000) {
                    bmOptions.inSampleSize = bmOptions.inSampleSize + 1;
                }
            } else {
                bmOptions.inSampleSize = 1;
            }

            try {
                // An OutOfMemoryError is caught and logged here, which leaves baseBitmap null.
                baseBitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else if (isfrom == 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This source is always decoded at a quarter of its width and height, whatever its
            // size.
            options.inSampleSize = 4;
            String realPath = getIntent().getStringExtra("imagePath");
            // The URI built here is the media store's external images URI and is only used for the
            // change notice. The angle comes from the EXIF data of realPath.
            int rotate = getExifRotation(this,
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).getData(), realPath);
            baseBitmap = BitmapFactory.decodeFile(realPath, options);
            if (baseBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                try {
                    // Rotates about the origin into a new, filtered bitmap. If that fails, the
                    // unrotated bitmap stays in baseBitmap.
                    baseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (isfrom == 3) {
            launchExtras = getIntent().getExtras();

            // Index into the calling screen's URL list, or 0 when the extra is absent.
            int position = launchExtras.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
            // Loader options: a blank placeholder for an empty or failing URI, disk caching, exact
            // scaling, RGB_565 pixels with no alpha, decoding that follows EXIF orientation, and a
            // 300 ms fade-in.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(raldano.makeupart.R.drawable.pink_blank_icon)
                    .showImageOnFail(raldano.makeupart.R.drawable.pink_blank_icon).resetViewBeforeLoading(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
                    .build();

            // The loader fills photoImage itself, so baseBitmap stays unset on this path. The
            // listener only toggles the progress bar and reports failures.
            ImageLoader.getInstance().displayImage(FacebookFragment.imageUrls.get(position), photoImage, options,
                    new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The spinner shows for the whole download and hides on failure or completion.
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Maps the failure type to a short message, shows it as a toast and then hides
                    // the spinner.
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingBar.setVisibility(View.GONE);
                }

            });
        } else if (isfrom == 4) {
            // Same options and listener as the branch above. Only the list the URL comes from
            // differs.
            launchExtras = getIntent().getExtras();
            int position = launchExtras.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(raldano.makeupart.R.drawable.pink_blank_icon)
                    .showImageOnFail(raldano.makeupart.R.drawable.pink_blank_icon).resetViewBeforeLoading(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
                    .build();

            ImageLoader.getInstance().displayImage(InstagramFragment.imageUrls.get(position), photoImage, options,
                    new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingBar.setVisibility(View.GONE);
                }

            });
        } else {
            // Same again, reading the URL from a search results list.
            launchExtras = getIntent().getExtras();
            int position = launchExtras.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(raldano.makeupart.R.drawable.pink_blank_icon)
                    .showImageOnFail(raldano.makeupart.R.drawable.pink_blank_icon).resetViewBeforeLoading(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
                    .build();

            ImageLoader.getInstance().displayImage(GoogleSearchFragment.searchResults.get(position), photoImage, options,
                    new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingBar.setVisibility(View.GONE);
                }

            });
        }

        // Remote sources already handed photoImage to the loader, so a bitmap is set here only for
        // the two decoded sources.
        if (isfrom == 1 || isfrom == 2)
            photoImage.setImageBitmap(baseBitmap);
        // Until a layer exists, touching the photo pans, pinches and rotates it through
        // ImageTouchListener. Adding an item, paint or text layer detaches that listener.
        photoImage.setAdjustViewBounds(true);
        photoImage.setLayoutParams(fullLayoutParams);
        photoImage.setOnTouchListener(new ImageTouchListener());
        matrixHistory = new ArrayList<>();
        // Shared slide animations. The same instances are restarted on many panels, so they are
        // loaded once here.
        downMiddleAnimation = AnimationUtils.loadAnimation(this, raldano.makeupart.R.anim.layout_down_middle);
        swingAnimation = AnimationUtils.loadAnimation(this, raldano.makeupart.R.anim.swing);
        panelInAnim = AnimationUtils.loadAnimation(getApplicationContext(), raldano.makeupart.R.anim.slide_top_in);
        panelOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), raldano.makeupart.R.anim.slide_down_out);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), raldano.makeupart.R.anim.slide_down_out);
        slideRightOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), raldano.makeupart.R.anim.slide_right_out);
        animation.setAnimationListener(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Runs when the share panel finishes sliding out after a save or a wallpaper action. Only
        // the wallpaper path sets animating, so only it opens the live wallpaper screen, and this
        // listener clears the flag first.
        slideRightOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animating) {
                    animating = false;
                    loadingText.setVisibility(View.INVISIBLE);
                    final Intent intent = new Intent();
                    // From API 16 the intent can name a specific live wallpaper component, here
                    // SunsetClock. Older versions get the general chooser and a custom toast
                    // instead.
                    if (Build.VERSION.SDK_INT > 15) {
                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        String packageName = SunsetClock.class.getPackage().getName();
                        String className = SunsetClock.class.getCanonicalName();
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
                    } else {
                        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(raldano.makeupart.R.layout.my_toast,
                                (ViewGroup) findViewById(raldano.makeupart.R.id.custom_toast_layout));
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(layout);
                        toast.show();
                    }
                    // Request code 0. onActivityResult adds a layer only for listRequestCode, so
                    // this result only clears the items tint.
                    startActivityForResult(intent, 0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Sizes are unknown until the first layout, so every canvas measurement is taken in this
        // callback, which asks to be removed on its first call.
        canvasLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Measures rootLayout, not canvasLayout, so canvasWidth is the full width of the
                // root.
                int width = rootLayout.getMeasuredWidth();
                int height = rootLayout.getMeasuredHeight();
                mainToolbarHeight = mainToolbar.getHeight();
                canvasWidth = width;
                // canvasHeight leaves out the main toolbar: a 1600 px panel with a 200 px bar
                // gives 1400. canvasParams keeps the full height and uses the bar height as bottom
                // margin. canvasLayoutParams, used for stickers, has the full height and no
                // margin.
                canvasHeight = height - mainToolbarHeight;
                confirmBarHeight = confirmBar.getHeight();
                canvasLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, height);
                canvasParams = new RelativeLayout.LayoutParams(canvasWidth, height);
                canvasParams.setMargins(0, 0, 0, mainToolbarHeight);
                canvasLayout.setLayoutParams(canvasParams);
                canvasLayout.setGravity(Gravity.CENTER);
                // The paint layer fills the root, with the paint options bar height as bottom
                // margin, so its area ends above that bar.
                RelativeLayout.LayoutParams effectParams = new RelativeLayout.LayoutParams(width, height);
                effectParams.setMargins(0, 0, 0, paintOptionsBar.getHeight());
                paintLayout.setLayoutParams(effectParams);
            }
        });
        // Undo starts dimmed and unclickable; the first edit enables it.
        undoButton.setAlpha(0.5f);
        undoButton.setClickable(false);
        // borderColor and shadowColor were set to 0 just above, so text always starts with a black
        // border and a gray shadow.
        if (borderColor == 0) {
            borderColor = Color.BLACK;
        }

        if (shadowColor == 0) {
            shadowColor = Color.GRAY;
        }

        // Loads the 14 fonts in a fixed order. applyFont maps gallery positions to the same files,
        // so the two lists must stay in step.
        for (int i = 0; i <= 13; i++) {
            switch (i) {
                case 0:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Adler.ttf"));
                    break;
                case 1:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/BLKCHCRY.TTF"));
                    break;
                case 2:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/earwig factory rg.ttf"));
                    break;
                case 3:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/good times rg.ttf"));
                    break;
                case 4:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/HOMOARAK.TTF"));
                    break;
                case 5:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/MetalMacabre.ttf"));
                    break;
                case 6:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/njnaruto.ttf"));
                    break;
                case 7:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Precious.ttf"));
                    break;
                case 8:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Quikhand.ttf"));
                    break;
                case 9:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/SCRIPALT.ttf"));
                    break;
                case 10:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/SCRIPTIN.ttf"));
                    break;
                case 11:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg it.ttf"));
                    break;
                case 12:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg.ttf"));
                    break;
                case 13:
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/still time.ttf"));
                    break;
            }
        }

        // The gallery shows each font. Tapping one calls applyFont, which does nothing until text
        // has been entered.
        gallery.setAdapter(new FontAdapter(getApplicationContext(), typefaces));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lastSelection = position;
                applyFont(lastSelection);
            }
        });
        // Each text tool uses a touch listener that returns true: ACTION_DOWN draws the pressed
        // tint and ACTION_UP does the work, so no click listener is involved. This one closes any
        // open style panel and then reopens the text dialog.
        textEditButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textEditButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        textEditButton.setBackgroundColor(Color.TRANSPARENT);
                        if (fontPanel.getVisibility() == View.VISIBLE) {
                            fontPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textBorderPanel.getVisibility() == View.VISIBLE) {
                            textBorderPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textShadowPanel.getVisibility() == View.VISIBLE) {
                            textShadowPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                            textOpacityPanel.setVisibility(View.INVISIBLE);
                        }
                        showTextDialog();
                        textEditButton.invalidate();
                        break;
                }
                return true;
            }
        });
        // Toggles the font panel and slides the other three style panels out, so at most one is
        // open.
        textTypeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textTypeButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        textTypeButton.setBackgroundColor(Color.TRANSPARENT);
                        if (textBorderPanel.getVisibility() == View.VISIBLE) {
                            textBorderPanel.startAnimation(panelOutAnim);
                            textBorderPanel.setVisibility(View.INVISIBLE);
                        }
                        if (fontPanel.getVisibility() == View.VISIBLE) {
                            fontPanel.startAnimation(panelOutAnim);
                            fontPanel.setVisibility(View.INVISIBLE);
                        } else {
                            fontPanel.startAnimation(panelInAnim);
                            fontPanel.setVisibility(View.VISIBLE);
                        }
                        if (textShadowPanel.getVisibility() == View.VISIBLE) {
                            textShadowPanel.startAnimation(panelOutAnim);
                            textShadowPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                            textOpacityPanel.startAnimation(panelOutAnim);
                            textOpacityPanel.setVisibility(View.INVISIBLE);
                        }
                        textTypeButton.invalidate();
                        break;

                }
                return true;
            }
        });
        textBorderButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textBorderButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        textBorderButton.setBackgroundColor(Color.TRANSPARENT);
                        if (fontPanel.getVisibility() == View.VISIBLE) {
                            fontPanel.startAnimation(panelOutAnim);
                            fontPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textBorderPanel.getVisibility() == View.VISIBLE) {
                            textBorderPanel.startAnimation(panelOutAnim);
                            textBorderPanel.setVisibility(View.INVISIBLE);
                        } else {
                            // Opening the border panel while text exists presets a 5 px border in
                            // the LightBlack colour resource and redraws the preview.
                            if (classicView.text != null) {
                                borderWidth = 5;
                                borderColor = ContextCompat.getColor(MainActivity.this, raldano.makeupart.R.color.LightBlack);
                                refreshView();
                            }
                            textBorderPanel.startAnimation(panelInAnim);
                            textBorderPanel.setVisibility(View.VISIBLE);
                        }
                        if (textShadowPanel.getVisibility() == View.VISIBLE) {
                            textShadowPanel.startAnimation(panelOutAnim);
                            textShadowPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                            textOpacityPanel.startAnimation(panelOutAnim);
                            textOpacityPanel.setVisibility(View.INVISIBLE);
                        }
                        textBorderButton.invalidate();
                        break;

                }
                return true;
            }
        });
        textBorderColorButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // This button tints its drawable instead of its background while pressed.
                        textBorderColorButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Opens the colour picker seeded with the current border colour. A picked
                        // colour is stored and drawn only when text exists.
                        new CanvasView(MainActivity.this, getApplicationContext(), borderColor, false,
                                new CanvasView.OnColorPickedListener() {
                                    @Override
                                    public void onColorPicked(CanvasView picker, int color) {
                                        if (classicView.text != null) {
                                            borderColor = color;
                                            refreshView();
                                        }
                                    }
                                }
                        ).show();
                        textBorderColorButton.invalidate();
                        // falls through to clear the pressed tint
                    case MotionEvent.ACTION_CANCEL:
                        textBorderColorButton.getDrawable().clearColorFilter();
                        textBorderColorButton.invalidate();
                        break;

                }
                return true;
            }
        });
        borderWidthSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // A slider value of 0 is stored as a border width of 1, so the
                // width never reaches 0; a value of 7 gives 7.
                if (classicView.text != null) {
                    if (value == 0) {
                        borderWidth = 1;
                    } else {
                        borderWidth = value;
                    }
                    refreshView();
                }
                // Returns the value unchanged, so the slider shows the raw number; the transformer
                // serves only as a change hook.
                return value;
            }
        });
        textColorButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textColorButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        textColorButton.setBackgroundColor(Color.TRANSPARENT);
                        if (fontPanel.getVisibility() == View.VISIBLE) {
                            fontPanel.startAnimation(panelOutAnim);
                            fontPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textBorderPanel.getVisibility() == View.VISIBLE) {
                            textBorderPanel.startAnimation(panelOutAnim);
                            textBorderPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textShadowPanel.getVisibility() == View.VISIBLE) {
                            textShadowPanel.startAnimation(panelOutAnim);
                            textShadowPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                            textOpacityPanel.startAnimation(panelOutAnim);
                            textOpacityPanel.setVisibility(View.INVISIBLE);
                        }
                        // Closes all style panels first, then opens the picker seeded with the
                        // current text colour.
                        new CanvasView(MainActivity.this, getApplicationContext(), textColor, false,
                                new CanvasView.OnColorPickedListener() {
                                    @Override
                                    public void onColorPicked(CanvasView picker, int color) {
                                        if (classicView.text != null) {
                                            textColor = color;
                                            refreshView();
                                        }
                                    }
                                }
                        ).show();
                        textColorButton.invalidate();
                        break;

                }
                return true;
            }
        });
        shadowOffsetSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                if (classicView.text != null) {
                    // shadowOffset is passed as both shadow offsets when the text paint is set up,
                    // so 10 shifts the shadow 10 px right and 10 px down.
                    shadowOffset = value;
                    refreshView();
                }
                return value;
            }
        });
        textOpacitySeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                if (classicView.text != null) {
                    // textAlpha is value/255, capped just under 1. A value of 128 gives about
                    // 0.50; 255 would give 1.0 and is stored as 0.99.
                    textAlpha = value / 255f;
                    if (textAlpha >= 0.99f) {
                        textAlpha = 0.99f;
                    }
                    refreshView();
                }
                return value;
            }
        });
        textShadowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other text tools, this button uses a click listener, so no pressed
                // tint is drawn. The picker starts from the current shadow colour.
                new CanvasView(MainActivity.this, getApplicationContext(), shadowColor, false,
                        new CanvasView.OnColorPickedListener() {
                            @Override
                            public void onColorPicked(CanvasView picker, int color) {
                                if (classicView.text != null) {
                                    shadowColor = color;
                                    refreshView();
                                }
                            }
                        }
                ).show();
            }
        });

        textShadowButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textShadowButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        textShadowButton.setBackgroundColor(Color.TRANSPARENT);
                        if (fontPanel.getVisibility() == View.VISIBLE) {
                            fontPanel.startAnimation(panelOutAnim);
                            fontPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textBorderPanel.getVisibility() == View.VISIBLE) {
                            textBorderPanel.startAnimation(panelOutAnim);
                            textBorderPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                            textOpacityPanel.startAnimation(panelOutAnim);
                            textOpacityPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textShadowPanel.getVisibility() == View.VISIBLE) {
                            textShadowPanel.startAnimation(panelOutAnim);
                            textShadowPanel.setVisibility(View.INVISIBLE);
                        } else {
                            // Opening the shadow panel while text exists presets a 10 px offset
                            // and the gray colour resource.
                            if (classicView.text != null) {
                                shadowOffset = 10;
                                shadowColor = ContextCompat.getColor(MainActivity.this, raldano.makeupart.R.color.gray);
                                refreshView();
                            }
                            textShadowPanel.startAnimation(panelInAnim);
                            textShadowPanel.setVisibility(View.VISIBLE);
                        }
                        textShadowButton.invalidate();
                        break;

                }
                return true;
            }
        });
        textOpacityButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textOpacityButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        textOpacityButton.setBackgroundColor(Color.TRANSPARENT);
                        if (fontPanel.getVisibility() == View.VISIBLE) {
                            fontPanel.startAnimation(panelOutAnim);
                            fontPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textBorderPanel.getVisibility() == View.VISIBLE) {
                            textBorderPanel.startAnimation(panelOutAnim);
                            textBorderPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textShadowPanel.getVisibility() == View.VISIBLE) {
                            textShadowPanel.startAnimation(panelOutAnim);
                            textShadowPanel.setVisibility(View.INVISIBLE);
                        }
                        if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                            textOpacityPanel.startAnimation(panelOutAnim);
                            textOpacityPanel.setVisibility(View.INVISIBLE);
                        } else {
                            // The opacity panel changes nothing on opening; only its slider alters
                            // textAlpha.
                            textOpacityPanel.startAnimation(panelInAnim);
                            textOpacityPanel.setVisibility(View.VISIBLE);
                        }
                        textOpacityButton.invalidate();
                        break;

                }
                return true;
            }
        });

        // Returns false, so the click listener below still runs. ACTION_UP falls through to the
        // invalidate.
        saveCreationButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        saveCreationButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        saveCreationButton.setBackgroundColor(Color.TRANSPARENT);
                    case MotionEvent.ACTION_CANCEL:
                        saveCreationButton.invalidate();
                        break;
                }
                return false;
            }
        });
        saveCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingText.setVisibility(View.VISIBLE);
                // Posted to canvasLayout, so the capture and the write run after this click
                // handler has returned.
                canvasLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String fileName = null;
                            Random random = new Random();
                            // Names the file Creations-N.png with N from 0 to 9999. A repeated N
                            // replaces the earlier file, because saveCreation deletes it first.
                            int number = random.nextInt(10000);
                            fileName = "Creations-" + number + ".png";
                            new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.folderName + "/creations/").mkdirs();
                            // captureView draws the whole canvas, photo and layers, into a new
                            // bitmap of the canvas's measured size.
                            Bitmap bitmap = captureView(canvasLayout);
                            saveCreation(fileName, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // In every case the loading text is hidden and the share panel slides
                            // out. This path does not set animating, so the slide-out listener
                            // opens nothing.
                            loadingText.setVisibility(View.INVISIBLE);
                            sharePanel.startAnimation(slideRightOutAnimation);
                            sharePanel.setVisibility(View.INVISIBLE);
                            panelState = 0;
                        }
                    }

                });

            }
        });
        wallButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        wallButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        wallButton.setBackgroundColor(Color.TRANSPARENT);
                    case MotionEvent.ACTION_CANCEL:
                        wallButton.invalidate();
                        break;
                }
                return false;
            }
        });

        wallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingText.setVisibility(View.VISIBLE);
                canvasLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Captures the canvas, keeps a mutable ARGB_8888 copy in
                            // AppConfig.wallpaperBitmap, and writes wallpaper.png into the hidden
                            // wallpaper folder created just before.
                            drawingCache = captureView(canvasLayout);
                            AppConfig.wallpaperBitmap = drawingCache.copy(Bitmap.Config.ARGB_8888, true);
                            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.folderName + "/.wallpaper/");
                            dir.mkdirs();
                            saveBitmapToFile(null, drawingCache, dir);
                            if (AppConfig.wallpaperBitmap != null) {
                                // A null name makes saveCreation write creations/wallpaper.png
                                // too. That file's path is stored in the bgImagePref preference.
                                String newImage = saveCreation(null, AppConfig.wallpaperBitmap);
                                final SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("bgImagePref", newImage);
                                editor.apply();
                                // Set before the finally block starts the slide-out, so the
                                // animation's end opens the live wallpaper screen. If the share
                                // panel is not visible, no slide-out starts and that screen does
                                // not open.
                                animating = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            loadingText.setVisibility(View.INVISIBLE);
                            if (sharePanel.getVisibility() == View.VISIBLE) {
                                sharePanel.startAnimation(slideRightOutAnimation);
                                sharePanel.setVisibility(View.INVISIBLE);
                            }
                            panelState = 0;
                        }
                    }

                });
            }
        });

        // Builds icon and label pairs in the same order as shareTargets. An app whose icon or
        // label throws while loading is left out.
        final ArrayList<AppInfo> apps = new ArrayList<>();

        PackageManager manager = getPackageManager();

        shareTargets = getShareTargets();

        for (ResolveInfo app : shareTargets) {
            try {
                apps.add(new AppInfo(app.loadIcon(manager), String.valueOf(app.loadLabel(manager))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        optionsGrid.setAdapter(new ShareAppAdapter(this, apps, getResources()));
        optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The canvas is captured on the UI thread before the task starts, as
                // doInBackground's capture is only posted there. The panel is hidden and the
                // loading text shown before it starts, and sharing happens on the UI thread
                // afterwards. The loading text is cleared even if sharing throws.
                new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        return buildShareBitmap(params);
                    }

                    @Override
                    protected void onPreExecute() {
                        captureCanvasBitmap();
                        sharePanel.startAnimation(rightOutAnimation);
                        sharePanel.setVisibility(View.INVISIBLE);
                        loadingText.setVisibility(View.VISIBLE);
                    }

                    // Returns whatever drawingCache holds at the moment it runs.
                    protected Bitmap buildShareBitmap(String... params) {
                        return captureCanvasBitmap();
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        shareResult(result);
                    }

                    protected void shareResult(Bitmap shareImage) {
                        try {
                            shareBitmap(shareTargets.get(position), shareImage);
                        } finally {
                            loadingText.setVisibility(View.INVISIBLE);
                        }
                    }
                }.execute();
            }
        });

        // Closes the share panel if it is showing and clears the state. ACTION_UP falls through to
        // the invalidate.
        closeButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        closeButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        closeButton.setBackgroundColor(Color.TRANSPARENT);
                        if (sharePanel.getVisibility() == View.VISIBLE) {
                            sharePanel.startAnimation(rightOutAnimation);
                            sharePanel.setVisibility(View.INVISIBLE);
                        }
                        panelState = 0;
                    case MotionEvent.ACTION_CANCEL:
                        closeButton.invalidate();
                        break;
                }
                return true;
            }
        });
        // Paint mode: statePaint, the main toolbar is hidden and the size slider shown. Undo,
        // redo and reset stay dimmed until a stroke exists.
        paintButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        paintButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        paintButton.setBackgroundColor(Color.TRANSPARENT);
                        panelState = statePaint;
                        doneLayout.setVisibility(View.INVISIBLE);
                        mainToolbar.startAnimation(panelOutAnim);
                        mainToolbar.setVisibility(View.INVISIBLE);
                        if (brushSizeLayout.getVisibility() == View.INVISIBLE) {
                            brushSizeLayout.setVisibility(View.VISIBLE);
                            brushSizeLayout.startAnimation(panelInAnim);
                        }
                        paintUndoButton.setAlpha(0.5f);
                        paintUndoButton.setClickable(false);
                        paintRedoButton.setAlpha(0.5f);
                        paintRedoButton.setClickable(false);
                        paintResetButton.setAlpha(0.5f);
                        paintResetButton.setClickable(false);
                        // The first edit of any kind captures backupBitmap here, before the canvas
                        // changes.
                        if (needsSnapshot) {
                            backupBitmap = captureView(canvasLayout);
                            needsSnapshot = false;
                        }
                        // A BrushCanvas is created only while the options bar is hidden, so
                        // another tap during painting does not stack a second canvas.
                        if (paintOptionsBar.getVisibility() == View.INVISIBLE) {
                            paintOptionsBar.setVisibility(View.VISIBLE);
                            paintOptionsBar.startAnimation(panelInAnim);
                            // The drawing surface takes the canvas size measured in the layout
                            // callback.
                            brushCanvas = new BrushCanvas(getApplicationContext(), canvasWidth, canvasHeight);
                            paintLayout.addView(brushCanvas);
                            paintLayout.setVisibility(View.VISIBLE);
                            brushCanvas.invalidate();
                            paintLayout.invalidate();
                            System.gc();
                        }
                        break;
                }
                return true;
            }
        });

        paintBrushSizeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Stores the size and redraws the brush canvas if one exists.
                brushSize = value;
                if (brushCanvas != null) {
                    brushCanvas.invalidate();
                }
                return value;
            }
        });
        paintOpacitySeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Stores the opacity only; nothing is redrawn.
                brushOpacity = value;
                return value;
            }
        });
        paintBrushSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stateBrushSize makes Back close only this slider and return to statePaint.
                // Pressing again toggles the slider, and the opacity slider is closed first.
                panelState = stateBrushSize;
                if (paintOpacityLayout.getVisibility() == View.VISIBLE) {
                    paintOpacityLayout.startAnimation(panelOutAnim);
                    paintOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (brushSizeLayout.getVisibility() == View.INVISIBLE) {
                    brushSizeLayout.setVisibility(View.VISIBLE);
                    brushSizeLayout.startAnimation(panelInAnim);
                } else {
                    brushSizeLayout.startAnimation(panelOutAnim);
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                }

            }
        });
        paintOpacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same for the opacity slider; opening one paint slider closes the other.
                panelState = statePaintOpacity;
                if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                    brushSizeLayout.startAnimation(panelOutAnim);
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                }
                if (paintOpacityLayout.getVisibility() == View.INVISIBLE) {
                    paintOpacityLayout.setVisibility(View.VISIBLE);
                    paintOpacityLayout.startAnimation(panelInAnim);
                } else {
                    paintOpacityLayout.startAnimation(panelOutAnim);
                    paintOpacityLayout.setVisibility(View.INVISIBLE);
                }

            }
        });
        paintColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paintOpacityLayout.getVisibility() == View.VISIBLE) {
                    paintOpacityLayout.startAnimation(panelOutAnim);
                    paintOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                    brushSizeLayout.startAnimation(panelOutAnim);
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                }
                // Closes both paint sliders, then opens the picker. The chosen colour goes into
                // the static paintColor.
                new CanvasView(MainActivity.this, getApplicationContext(), paintColor, false,
                        new CanvasView.OnColorPickedListener() {
                            @Override
                            public void onColorPicked(CanvasView picker, int color) {
                                paintColor = color;
                            }
                        }
                ).show();
            }
        });

        paintUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo and reset are enabled before undo moves a path to undonePaths. Undo is
                // dimmed once no path is left.
                if (BrushCanvas.paths.size() > 0) {
                    paintResetButton.setAlpha(1.0f);
                    paintResetButton.setClickable(true);
                    paintRedoButton.setAlpha(1.0f);
                    paintRedoButton.setClickable(true);
                    BrushCanvas.undo();
                    brushCanvas.invalidate();
                }
                if (BrushCanvas.paths.size() <= 0) {
                    paintUndoButton.setAlpha(0.5f);
                    paintUndoButton.setClickable(false);
                }
            }
        });
        paintRedoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is enabled before redo moves a path back. Redo is dimmed once nothing is
                // left to redo.
                if (BrushCanvas.undonePaths.size() > 0) {
                    paintUndoButton.setAlpha(1.0f);
                    paintUndoButton.setClickable(true);
                    BrushCanvas.redo();
                    brushCanvas.invalidate();
                }
                if (BrushCanvas.undonePaths.size() <= 0) {
                    paintRedoButton.setAlpha(0.5f);
                    paintRedoButton.setClickable(false);
                }
            }
        });
        paintResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empties both static path lists, then dims all three paint buttons.
                    BrushCanvas.paths.clear();
                    BrushCanvas.undonePaths.clear();
                    brushCanvas.invalidate();
                    paintUndoButton.setAlpha(0.5f);
                    paintUndoButton.setClickable(false);
                    paintRedoButton.setAlpha(0.5f);
                    paintRedoButton.setClickable(false);
                    paintResetButton.setAlpha(0.5f);
                    paintResetButton.setClickable(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        paintOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A return inside this try still runs the finally block, so the paint panels close
                // even when no brush canvas exists.
                try {
                    doneLayout.setVisibility(View.VISIBLE);
                    if (brushCanvas == null) {
                        return;
                    }
                    // Renders the strokes at canvas size. The result also becomes currentBitmap,
                    // so later adjustments of this layer start from it.
                    currentBitmap = lastBitmap = brushCanvas.getBitmap(canvasWidth, canvasHeight);
                    if (currentBitmap != null) {
                        // P goes on the undo stack, and undo of P removes this sticker.
                        editHistory.add("P");
                        reopenedByUndo = false;
                        TouchImageView paintSticker = new TouchImageView(getApplicationContext());
                        paintSticker.setImageBitmap(currentBitmap);
                        paintSticker.setEnabled(true);
                        paintSticker.setLayoutParams(canvasLayoutParams);
                        // Marked adjustable, so the flip button and the colour sliders act on it
                        // as on an item layer.
                        paintSticker.adjustable = true;
                        int newSize = stickers.size();
                        if (newSize > 0) {
                            for (int i = 0; i < newSize; i++) {
                                stickers.get(i).setEnabled(false);
                            }
                            selectedIndex = newSize - 1;
                        } else {
                            selectedIndex = 0;
                        }
                        canvasLayout.addView(paintSticker);
                        stickers.add(paintSticker);
                        // This second loop runs after the add, so the new sticker is disabled too
                        // and selectedIndex ends at the new last index: with two earlier stickers
                        // it ends at 2.
                        int size = stickers.size();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                stickers.get(i).setEnabled(false);
                            }
                            selectedIndex = size - 1;
                        } else {
                            selectedIndex = 0;
                        }
                        photoImage.setOnTouchListener(null);
                        rotatedPhotoImage.setOnTouchListener(null);
                        rotatePhotoButton.setClickable(true);
                        rotatePhotoButton.setAlpha(1f);
                        undoButton.setClickable(true);
                        undoButton.setAlpha(1f);
                        lastBitmap = null;
                        panelState = 0;
                        // Drops the brush canvas and clears its static paths, now that the strokes
                        // live on in a sticker.
                        paintLayout.removeAllViews();
                        brushCanvas = null;
                        BrushCanvas.paths.clear();
                        BrushCanvas.undonePaths.clear();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                        brushSizeLayout.startAnimation(panelOutAnim);
                        brushSizeLayout.setVisibility(View.INVISIBLE);
                    }
                    if (paintOpacityLayout.getVisibility() == View.VISIBLE) {
                        paintOpacityLayout.startAnimation(panelOutAnim);
                        paintOpacityLayout.setVisibility(View.INVISIBLE);
                    }
                    // Whatever happened above, the paint panels close and the main toolbar
                    // returns.
                    paintOptionsBar.setVisibility(View.INVISIBLE);
                    paintOptionsBar.startAnimation(panelOutAnim);
                    paintLayout.setVisibility(View.INVISIBLE);
                    mainToolbar.setVisibility(View.VISIBLE);
                    mainToolbar.startAnimation(panelInAnim);
                }
                System.gc();
            }
        });

        itemsButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        itemsButton.setBackgroundColor(0x77000000);
                        break;
                    // Opens the item list, and onActivityResult adds the chosen item. The pressed
                    // tint stays until onActivityResult or onResume clears it.
                    case MotionEvent.ACTION_UP:
                        preferencesPlaceholder = false;
                        Intent intent = new Intent(getApplicationContext(), ListActivity.class);
                        startActivityForResult(intent, listRequestCode);
                        System.gc();
                        break;

                }
                return true;
            }
        });

        // stateText marks the text editor; the backup capture happens once before the first
        // edit.
        textButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        textButton.setBackgroundColor(Color.TRANSPARENT);
                        panelState = stateText;
                        if (needsSnapshot) {
                            backupBitmap = captureView(canvasLayout);
                            needsSnapshot = false;
                        }
                        openTextEditor();
                        break;
                }
                return true;
            }
        });

        // Confirming turns the rendered text view into a sticker bitmap. With no text or empty text
        // only a prompt is shown and nothing is added.
        textYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classicView.text == null || classicView.text.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter some Text..!", Toast.LENGTH_LONG).show();
                } else {
                    // Captures the preview view at its measured size. That bitmap becomes the
                    // sticker's image.
                    Bitmap bmp = captureView(classicView);
                    Paint fillPaint = new Paint();
                    Paint borderPaint = new Paint();
                    fillPaint.setTypeface(textFont);
                    borderPaint.setTypeface(textFont);
                    fillPaint.setTextSize(100);
                    borderPaint.setTextSize(100);
                    fillPaint.setAntiAlias(true);
                    borderPaint.setAntiAlias(true);
                    fillPaint.setTextAlign(Paint.Align.CENTER);
                    borderPaint.setTextAlign(Paint.Align.CENTER);
                    fillPaint.setColor(textColor);
                    fillPaint.setTextSize(100);
                    fillPaint.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(borderWidth);
                    borderPaint.setColor(borderColor);
                    TouchImageView textSticker = new TouchImageView(getApplicationContext());
                    textSticker.setImageBitmap(bmp);
                    textSticker.setLayoutParams(canvasLayoutParams);
                    // Disables every earlier sticker and moves the selection to the last one.
                    int size = stickers.size();
                    scaleMode = 0;
                    if (stickers.size() > 0) {
                        for (int i = 0; i < size; i++) {
                            stickers.get(i).setEnabled(false);
                        }
                        selectedIndex = size - 1;
                    } else {
                        selectedIndex = 0;
                    }
                    // Detaches the photo gesture listeners and enables rotate and undo, as the
                    // other layer confirms do.
                    photoImage.setOnTouchListener(null);
                    rotatedPhotoImage.setOnTouchListener(null);
                    rotatePhotoButton.setClickable(true);
                    rotatePhotoButton.setAlpha(1f);
                    undoButton.setClickable(true);
                    undoButton.setAlpha(1f);
                    lastBitmap = null;
                    panelState = 0;
                    doneLayout.setVisibility(View.VISIBLE);
                    textEnteredLayout.setVisibility(View.INVISIBLE);
                    if (fontPanel.getVisibility() == View.VISIBLE) {
                        fontPanel.startAnimation(panelOutAnim);
                        fontPanel.setVisibility(View.INVISIBLE);
                    }
                    if (textBorderPanel.getVisibility() == View.VISIBLE) {
                        textBorderPanel.startAnimation(panelOutAnim);
                        textBorderPanel.setVisibility(View.INVISIBLE);
                    }
                    if (textShadowPanel.getVisibility() == View.VISIBLE) {
                        textShadowPanel.startAnimation(panelOutAnim);
                        textShadowPanel.setVisibility(View.INVISIBLE);
                    }
                    if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                        textOpacityPanel.startAnimation(panelOutAnim);
                        textOpacityPanel.setVisibility(View.INVISIBLE);
                    }
                    textSticker.setLayoutParams(canvasLayoutParams);
                    // The text and its colour are kept on the sticker, so undo of T can put the
                    // text back into the editor.
                    textSticker.textColor = textColor;
                    textSticker.text = classicView.text;
                    int textSize = stickers.size();
                    // When reopenedByUndo is true, the last sticker is reused: it gets the new
                    // bitmap and text, and its view is added back to the canvas. Undoing T removes
                    // that view but leaves the entry last in the list, which makes this work. When
                    // it is false, a new sticker is appended, so there is exactly one list entry
                    // per text layer either way.
                    if (!reopenedByUndo) {
                        if (textSize > 0) {
                            stickers.get(textSize - 1).setEnabled(false);
                            selectedIndex = textSize - 1;
                        } else {
                            selectedIndex = 0;
                        }
                        stickers.add(textSticker);
                        if (textSize > 0) {
                            selectedIndex = textSize - 1;
                        } else {
                            selectedIndex = 0;
                        }
                        canvasLayout.addView(textSticker);
                    } else {
                        int overlaySize = stickers.size();
                        if (overlaySize > 0) {
                            selectedIndex = overlaySize - 1;
                            stickers.get(selectedIndex).setImageBitmap(bmp);
                            stickers.get(selectedIndex).text = classicView.text;
                            canvasLayout.addView(stickers.get(selectedIndex));
                        } else {
                            selectedIndex = 0;
                        }
                    }
                    // T is pushed in both branches, so each confirm adds exactly one undo step.
                    editHistory.add("T");
                    scaleMode = 0;
                    reopenedByUndo = false;
                    // Disabled in both branches. In the reuse branch this new view is never added
                    // to the canvas.
                    textSticker.setEnabled(false);
                    textDoneLayout.startAnimation(downMiddleAnimation);
                    textDoneLayout.setVisibility(View.INVISIBLE);
                    textLayout.startAnimation(panelInAnim);
                    textLayout.setVisibility(View.INVISIBLE);
                    mainToolbar.startAnimation(panelInAnim);
                    mainToolbar.setVisibility(View.VISIBLE);
                }

            }
        });
        // Cancelling text reopened by undo drops its sticker, the last entry, from the list; new
        // text has no sticker yet, so the stickers stay. scaleMode -1 means no scale mode is active.
        textNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneLayout.setVisibility(View.VISIBLE);
                scaleMode = -1;
                try {
                    int count = stickers.size();
                    if (count > 0 && reopenedByUndo) {
                        canvasLayout.removeView(stickers.remove(count - 1));
                        int remaining = stickers.size();
                        if (remaining > 0) {
                            selectedIndex = remaining - 1;
                        } else {
                            selectedIndex = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reopenedByUndo = false;
                int size = stickers.size();
                if (size > 0) {
                    selectedIndex = size - 1;
                    try {
                        stickers.get(selectedIndex).setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    selectedIndex = 0;
                }
                textEnteredLayout.setVisibility(View.INVISIBLE);
                if (fontPanel.getVisibility() == View.VISIBLE) {
                    fontPanel.startAnimation(panelOutAnim);
                    fontPanel.setVisibility(View.INVISIBLE);
                }
                if (textBorderPanel.getVisibility() == View.VISIBLE) {
                    textBorderPanel.startAnimation(panelOutAnim);
                    textBorderPanel.setVisibility(View.INVISIBLE);
                }
                if (textShadowPanel.getVisibility() == View.VISIBLE) {
                    textShadowPanel.startAnimation(panelOutAnim);
                    textShadowPanel.setVisibility(View.INVISIBLE);
                }
                if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                    textOpacityPanel.startAnimation(panelOutAnim);
                    textOpacityPanel.setVisibility(View.INVISIBLE);
                }
                textDoneLayout.startAnimation(downMiddleAnimation);
                textDoneLayout.setVisibility(View.INVISIBLE);
                textLayout.startAnimation(panelOutAnim);
                textLayout.setVisibility(View.INVISIBLE);
                mainToolbar.startAnimation(panelInAnim);
                mainToolbar.setVisibility(View.VISIBLE);
                // With nothing left to undo, the layer list and history are cleared and every
                // canvas child after the first three is removed. For six children the loop removes
                // indexes 5, 4 and 3; with three or fewer it removes nothing.
                if (editHistory.size() > 0) {
                    undoButton.setAlpha(1f);
                    undoButton.setClickable(true);
                } else {
                    undoButton.setAlpha(0.5f);
                    undoButton.setClickable(false);
                    try {
                        stickers.clear();
                        editHistory.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int childCount = canvasLayout.getChildCount();
                    if (childCount > 3) {
                        childCount--;
                        for (; childCount > 2; childCount--) {
                            canvasLayout.removeViewAt(childCount);
                        }
                    }
                }
                // Rotate is enabled again and the text state ends.
                rotatePhotoButton.setClickable(true);
                rotatePhotoButton.setAlpha(1f);
                lastBitmap = null;
                panelState = 0;
            }
        });
        rotatePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleMode = 0;
                // Saves the matrix before any new gesture, so undo of R can return to it.
                MatrixHolder holder = new MatrixHolder();
                holder.matrix.set(transformMatrix);
                matrixHistory.add(holder);
                undoButton.setClickable(true);
                undoButton.setAlpha(1f);
                // Posted, so the capture runs after this click handler has returned.
                canvasLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stickers are hidden during the capture so baseBitmap holds only the
                        // photo. They are shown again right after, and rotatedPhotoImage takes over
                        // display from photoImage.
                        if (firstRotation) {
                            if (stickers.size() > 0) {
                                for (int i = 0; i < stickers.size(); i++) {
                                    stickers.get(i).setVisibility(View.INVISIBLE);
                                }
                            }
                            // backupBitmap is taken while the layers are hidden, so on this path
                            // it holds only the photo.
                            if (needsSnapshot) {
                                baseBitmap = backupBitmap = captureView(canvasLayout);
                                needsSnapshot = false;
                            }
                            baseBitmap = captureView(canvasLayout);
                            if (stickers.size() > 0) {
                                for (int i = 0; i < stickers.size(); i++) {
                                    stickers.get(i).setVisibility(View.VISIBLE);
                                }
                            }
                            rotatedPhotoImage.setVisibility(View.VISIBLE);
                            rotatedPhotoImage.setImageBitmap(baseBitmap);
                            photoImage.setVisibility(View.INVISIBLE);
                            rotatedPhotoImage.setLayoutParams(fullLayoutParams);
                            firstRotation = false;
                        }
                        // R is pushed on every press. The button then disables itself, and
                        // confirm, cancel, undo and the other handlers enable it again.
                        editHistory.add("R");
                        // From here on, gestures move rotatedPhotoImage through the shared
                        // transformMatrix.
                        rotatedPhotoImage.setOnTouchListener(new ImageTouchListener());
                        rotatePhotoButton.setClickable(false);
                        rotatePhotoButton.setAlpha(0.5f);
                        undoButton.setClickable(true);
                        undoButton.setAlpha(1f);
                    }
                });
            }
        });
        // Toggles the RGB panel. While open, the state is stateRgb and the opacity, brightness,
        // scale, flip and eraser buttons are disabled, so one adjustment panel is active at a
        // time. Closing it sets stateAdjust.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opacityActive = false;
                colorModeActive = !colorModeActive;
                if (colorModeActive) {
                    panelState = stateRgb;
                } else {
                    panelState = stateAdjust;
                }
                if (opacityBar.getVisibility() == View.VISIBLE) {
                    opacityBar.startAnimation(panelOutAnim);
                    opacityBar.setVisibility(View.INVISIBLE);
                }
                if (colorModeActive) {
                    colorBar.startAnimation(panelInAnim);
                    colorBar.setVisibility(View.VISIBLE);
                    confirmBar.startAnimation(downMiddleAnimation);
                    confirmBar.setVisibility(View.INVISIBLE);
                } else {
                    colorBar.startAnimation(panelOutAnim);
                    colorBar.setVisibility(View.INVISIBLE);
                    confirmBar.startAnimation(swingAnimation);
                    confirmBar.setVisibility(View.VISIBLE);
                }
                // While the confirm bar shows, the selected sticker gets full-canvas params.
                if (confirmBar.getVisibility() == View.VISIBLE) {
                    stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
                }
                if (brightnessPanel.getVisibility() == View.VISIBLE) {
                    brightnessPanel.startAnimation(panelOutAnim);
                    brightnessPanel.setVisibility(View.INVISIBLE);
                }
                // Fits the top sticker into the space above the RGB bar: canvasHeight 1400 and a
                // 300 px bar give an area 1100 px high with a 300 px bottom margin.
                int height = colorBar.getHeight();
                aboveRgbParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - height);
                aboveRgbParams.setMargins(0, 0, 0, height);
                int size = stickers.size();
                if (colorBar.getVisibility() == View.VISIBLE) {
                    colorBarShown = true;
                    if (size > 0) {
                        stickers.get(size - 1).setLayoutParams(aboveRgbParams);
                    }
                } else {
                    colorBarShown = false;
                    if (size > 0) {
                        stickers.get(size - 1).setLayoutParams(canvasLayoutParams);
                    }
                }
                // The sliders are hooked again on each press. Each change re-reads all bars
                // through loadSelectedLayer and redraws the top sticker.
                paintOpacitySeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        brushOpacity = value;
                        return value;
                    }
                });
                redSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        loadSelectedLayer();
                        return value;
                    }
                });
                greenSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        loadSelectedLayer();
                        return value;
                    }
                });
                blueSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        loadSelectedLayer();
                        return value;
                    }
                });
                // Opening calls loadSelectedLayer once, so the sticker shows the current bars
                // straight away.
                if (colorModeActive) {
                    opacityButton.setAlpha(0.5f);
                    opacityButton.setClickable(false);
                    brightButton.setAlpha(0.5f);
                    brightButton.setClickable(false);
                    scaleButton.setAlpha(0.5f);
                    scaleButton.setClickable(false);
                    flipButton.setAlpha(0.5f);
                    flipButton.setClickable(false);
                    eraserButton.setAlpha(0.5f);
                    eraserButton.setClickable(false);
                    loadSelectedLayer();
                } else {
                    opacityButton.setAlpha(1f);
                    opacityButton.setClickable(true);
                    brightButton.setAlpha(1f);
                    brightButton.setClickable(true);
                    scaleButton.setAlpha(1f);
                    scaleButton.setClickable(true);
                    flipButton.setAlpha(1f);
                    flipButton.setClickable(true);
                    eraserButton.setAlpha(1f);
                    eraserButton.setClickable(true);
                }
                colorClickCount++;
            }
        });
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag first; the branches below may set it again.
                opacityActive = !opacityActive;
                if (stickers.size() > 0) {
                    selectedIndex = stickers.size() - 1;
                } else {
                    selectedIndex = 0;
                }
                if (brightnessPanel.getVisibility() == View.VISIBLE) {
                    brightnessPanel.startAnimation(panelOutAnim);
                    brightnessPanel.setVisibility(View.GONE);
                }
                // The RGB bar is hidden only once the colour button has been pressed at least
                // once.
                if (colorClickCount != 0 && colorBar.getVisibility() == View.VISIBLE) {
                    colorBar.startAnimation(panelOutAnim);
                    colorBar.setVisibility(View.GONE);
                }
                // Closes the bar only when it is showing and this is not the first press. Any
                // other case opens it and records stateOpacity.
                if (opacityBar.getVisibility() != View.INVISIBLE && opacityBar.getVisibility() != View.GONE
                        && opacityClickCount != 0) {
                    if (opacityBar.getVisibility() == View.VISIBLE) {
                        opacityActive = false;
                        opacityBar.startAnimation(panelOutAnim);
                        opacityBar.setVisibility(View.INVISIBLE);
                        confirmBar.startAnimation(swingAnimation);
                        confirmBar.setVisibility(View.VISIBLE);
                        try {
                            stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    opacityActive = true;
                    panelState = stateOpacity;
                    confirmBar.startAnimation(downMiddleAnimation);
                    confirmBar.setVisibility(View.INVISIBLE);
                    opacityBar.setVisibility(View.VISIBLE);
                    opacityBar.startAnimation(panelInAnim);
                }
                // Same fit as the RGB panel, using the opacity bar's height.
                int height = opacityBar.getHeight();
                aboveOpacityParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - height);
                aboveOpacityParams.setMargins(0, 0, 0, height);
                try {
                    if (opacityBar.getVisibility() == View.VISIBLE) {
                        stickers.get(selectedIndex).setLayoutParams(aboveOpacityParams);
                    } else {
                        stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (opacityActive) {
                    colorButton.setAlpha(0.5f);
                    colorButton.setClickable(false);
                    brightButton.setAlpha(0.5f);
                    brightButton.setClickable(false);
                    scaleButton.setAlpha(0.5f);
                    scaleButton.setClickable(false);
                    flipButton.setAlpha(0.5f);
                    flipButton.setClickable(false);
                    eraserButton.setAlpha(0.5f);
                    eraserButton.setClickable(false);
                    loadSelectedLayer();
                } else {
                    colorButton.setAlpha(1f);
                    colorButton.setClickable(true);
                    brightButton.setAlpha(1f);
                    brightButton.setClickable(true);
                    scaleButton.setAlpha(1f);
                    scaleButton.setClickable(true);
                    flipButton.setAlpha(1f);
                    flipButton.setClickable(true);
                    eraserButton.setAlpha(1f);
                    eraserButton.setClickable(true);
                }
                // Alpha slider changes go through loadSelectedLayer, which stores the value on the
                // sticker and applies it as a DST_IN mask.
                alphaSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        loadSelectedLayer();
                        return value;
                    }
                });
                opacityClickCount++;
            }
        });
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opacityActive = false;
                // Only the top sticker can be flipped, and only when it is adjustable.
                int size = stickers.size();
                if (size > 0) {
                    selectedIndex = size - 1;
                    if (stickers.get(selectedIndex).adjustable) {
                        // Only stickers marked adjustable are flipped, and the working bitmap is
                        // flipped with them.
                        currentBitmap = flipBitmap(currentBitmap, 2);
                        stickers.get(selectedIndex).flip();
                    }
                }
            }
        });
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelState = stateEraser;
                // The hint is a black toast built in code with the display size, shown only on the
                // first press.
                if (!eraserHintShown) {
                    Toast toast = new Toast(getApplicationContext());
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
                    TextView hintView = new TextView(getApplicationContext());
                    hintView.setText(raldano.makeupart.R.string.tochangebresh);
                    hintView.setTextSize(22.0f);
                    hintView.setGravity(Gravity.CENTER);
                    hintView.setBackgroundColor(Color.BLACK);
                    layout.addView(hintView);
                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                    eraserHintShown = true;
                }
                opacityActive = false;
                eraserCount++;
                // Each press builds a new full-size container that holds the erasing overlay above
                // the layers.
                eraserContainer = new RelativeLayout(getApplicationContext());
                eraserContainer.setLayoutParams(fullLayoutParams);
                int size = stickers.size();
                if (size > 0) {
                    selectedIndex = size - 1;
                    try {
                        if (opacityBar.getVisibility() == View.VISIBLE) {
                            opacityBar.startAnimation(panelOutAnim);
                            opacityBar.setVisibility(View.INVISIBLE);
                        }
                        if (brightnessPanel.getVisibility() == View.VISIBLE) {
                            brightnessPanel.startAnimation(panelOutAnim);
                            brightnessPanel.setVisibility(View.INVISIBLE);
                        }
                        if (colorBar.getVisibility() == View.VISIBLE) {
                            colorBar.startAnimation(panelOutAnim);
                            colorBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    itemToolbar.startAnimation(panelOutAnim);
                    itemToolbar.setVisibility(View.INVISIBLE);
                    confirmBar.startAnimation(downMiddleAnimation);
                    confirmBar.setVisibility(View.INVISIBLE);
                    eraseLayout.startAnimation(panelInAnim);
                    eraseLayout.setVisibility(View.VISIBLE);
                    TouchImageView sticker = stickers.get(selectedIndex);
                    Bitmap bitmap;
                    try {
                        bitmap = captureView(sticker);
                        lastBitmap = bitmap;
                    } catch (Exception e) {
                        sticker.buildDrawingCache();
                        bitmap = sticker.getDrawingCache();
                    }
                    // The overlay starts from the sticker's rendered bitmap at canvas size. The
                    // real sticker is hidden until the back button or Back shows it again.
                    eraserView = new FeatherView(getApplicationContext(), bitmap, canvasWidth, canvasHeight);
                    stickers.get(selectedIndex).setVisibility(View.INVISIBLE);
                    eraserContainer.addView(eraserView);
                    canvasLayout.addView(eraserContainer);
                    System.gc();
                } else {
                    selectedIndex = 0;
                    Toast.makeText(getApplicationContext(), "items not selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
        eraserBrushSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a full-width dialog anchored at the bottom, with two sliders and a live
                // preview of the eraser brush.
                Dialog featherDialog = new Dialog(MainActivity.this, raldano.makeupart.R.style.DialogSlideAnimationTopDown);
                featherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                featherDialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(raldano.makeupart.R.layout.feather, null));
                Window window = featherDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    if (attributes != null) {
                        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    }
                    window.setGravity(Gravity.BOTTOM);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                DiscreteSeekBar sizeSeekBar = (DiscreteSeekBar) featherDialog.findViewById(raldano.makeupart.R.id.seek1);
                DiscreteSeekBar scaleSeekBar = (DiscreteSeekBar) featherDialog.findViewById(raldano.makeupart.R.id.SeekBar01);
                // Both sliders start from the static values, so the dialog reopens with the last
                // choice.
                sizeSeekBar.setProgress(defaultProgress);
                scaleSeekBar.setProgress((int) defaultScale);
                RelativeLayout preview = (RelativeLayout) featherDialog.findViewById(raldano.makeupart.R.id.preview);
                brushPreview = new CircleOverlayView(getApplicationContext());
                preview.addView(brushPreview);
                sizeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        // Values of 0 or less are stored as 1, so the stored size stays positive.
                        // The overlay and the preview are then redrawn.
                        if (value <= 0) {
                            defaultProgress = 1;
                        } else {
                            defaultProgress = value;
                        }
                        if (eraserView != null) {
                            eraserView.invalidate();
                        }
                        if (brushPreview != null) {
                            brushPreview.invalidate();
                        }
                        return value;
                    }
                });
                scaleSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        // Same clamp for the feather value; only the preview is redrawn.
                        if (value <= 0) {
                            defaultScale = 1.0f;
                        } else {
                            defaultScale = value;
                        }
                        if (brushPreview != null) {
                            brushPreview.invalidate();
                        }
                        return value;
                    }
                });
                // At 0 or an even value the dialog is shown. At an odd value the new dialog is
                // dismissed, so nothing appears.
                if (featherDialogState == 0) {
                    featherDialog.show();
                } else if (featherDialogState % 2 != 0) {
                    featherDialog.dismiss();
                } else {
                    featherDialog.show();
                }
            }
        });
        eraserResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the overlay only when one exists and there is at least one sticker.
                if (eraserView != null && stickers.size() > 0) {
                    eraserView.reset();
                    System.gc();
                }
            }
        });
        eraserBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the brush cursor first, so the capture below holds only the erased image.
                if (eraserView != null) {
                    eraserView.showBrush = false;
                    eraserView.invalidate();
                }
                // The erased capture becomes both currentBitmap and lastBitmap, so later colour
                // changes start from the erased pixels.
                lastBitmap = currentBitmap = captureView(eraserContainer);
                eraserContainer.removeView(eraserView);
                int size = stickers.size();
                if (size > 0) {
                    selectedIndex = size - 1;
                } else {
                    selectedIndex = 0;
                }
                try {
                    // Puts the erased bitmap on the top sticker, refreshes it and shows it again.
                    stickers.get(selectedIndex).setImageBitmap(currentBitmap);
                    stickers.get(selectedIndex).refreshImage();
                    stickers.get(selectedIndex).setVisibility(View.VISIBLE);
                    stickers.get(selectedIndex).invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eraseLayout.getVisibility() == View.VISIBLE) {
                    eraseLayout.startAnimation(panelOutAnim);
                    eraseLayout.setVisibility(View.INVISIBLE);
                }
                // Shows again any slider or button left invisible while erasing.
                if (alphaSeekBar.getVisibility() == View.INVISIBLE) {
                    alphaSeekBar.setVisibility(View.VISIBLE);
                }
                if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
                    brightnessSeekBar.setVisibility(View.VISIBLE);
                }
                if (confirmButton.getVisibility() == View.INVISIBLE) {
                    confirmButton.setVisibility(View.VISIBLE);
                }
                if (cancelButton.getVisibility() == View.INVISIBLE) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                if (blueSeekBar.getVisibility() == View.INVISIBLE) {
                    blueSeekBar.setVisibility(View.VISIBLE);
                }
                if (greenSeekBar.getVisibility() == View.INVISIBLE) {
                    greenSeekBar.setVisibility(View.VISIBLE);
                }
                if (redSeekBar.getVisibility() == View.INVISIBLE) {
                    redSeekBar.setVisibility(View.VISIBLE);
                }
                confirmBar.startAnimation(swingAnimation);
                confirmBar.setVisibility(View.VISIBLE);
                itemToolbar.startAnimation(panelInAnim);
                itemToolbar.setVisibility(View.VISIBLE);
                try {
                    canvasLayout.removeView(eraserContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns to the item toolbar state, so the next Back removes the item.
                panelState = stateAdjust;
                System.gc();
            }
        });
        brightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the brightness panel: stateBrightness while open, stateAdjust after. It
                // disables the other adjustment buttons the same way the RGB panel does.
                brightnessActive = !brightnessActive;
                if (brightnessActive) {
                    panelState = stateBrightness;
                } else {
                    panelState = stateAdjust;
                }
                opacityActive = false;
                if (opacityBar.getVisibility() == View.VISIBLE) {
                    opacityBar.startAnimation(panelOutAnim);
                    opacityBar.setVisibility(View.INVISIBLE);
                }
                if (stickers.size() > 0) {
                    selectedIndex = stickers.size() - 1;
                } else {
                    selectedIndex = 0;
                }
                if (colorClickCount != 0 && colorBar.getVisibility() == View.VISIBLE) {
                    colorBar.startAnimation(panelOutAnim);
                    colorBar.setVisibility(View.GONE);
                }
                // The visibility chosen here is set again by the brightnessActive block below,
                // which decides the final state.
                if (brightnessPanel.getVisibility() == View.INVISIBLE) {
                    confirmBar.startAnimation(downMiddleAnimation);
                    confirmBar.setVisibility(View.INVISIBLE);
                    brightnessPanel.startAnimation(panelInAnim);
                    brightnessPanel.setVisibility(View.VISIBLE);
                } else {
                    brightnessPanel.startAnimation(panelOutAnim);
                    brightnessPanel.setVisibility(View.INVISIBLE);
                    confirmBar.startAnimation(downMiddleAnimation);
                    confirmBar.setVisibility(View.VISIBLE);
                    try {
                        stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (brightnessActive) {
                    confirmBar.startAnimation(downMiddleAnimation);
                    confirmBar.setVisibility(View.INVISIBLE);
                    brightnessPanel.startAnimation(panelInAnim);
                    brightnessPanel.setVisibility(View.VISIBLE);
                    opacityButton.setAlpha(0.5f);
                    opacityButton.setClickable(false);
                    colorButton.setAlpha(0.5f);
                    colorButton.setClickable(false);
                    scaleButton.setAlpha(0.5f);
                    scaleButton.setClickable(false);
                    flipButton.setAlpha(0.5f);
                    flipButton.setClickable(false);
                    eraserButton.setAlpha(0.5f);
                    eraserButton.setClickable(false);
                    loadSelectedLayer();
                } else {
                    brightnessPanel.startAnimation(panelOutAnim);
                    brightnessPanel.setVisibility(View.INVISIBLE);
                    confirmBar.startAnimation(swingAnimation);
                    confirmBar.setVisibility(View.VISIBLE);
                    try {
                        stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    opacityButton.setAlpha(1f);
                    opacityButton.setClickable(true);
                    colorButton.setAlpha(1f);
                    colorButton.setClickable(true);
                    scaleButton.setAlpha(1f);
                    scaleButton.setClickable(true);
                    flipButton.setAlpha(1f);
                    flipButton.setClickable(true);
                    eraserButton.setAlpha(1f);
                    eraserButton.setClickable(true);
                }
                // Same fit as the RGB panel, using the brightness panel's height.
                int height = brightnessPanel.getHeight();
                aboveBrightnessParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - height);
                aboveBrightnessParams.setMargins(0, 0, 0, height);
                try {
                    if (brightnessPanel.getVisibility() == View.VISIBLE) {
                        stickers.get(selectedIndex).setLayoutParams(aboveBrightnessParams);
                    } else {
                        stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Brightness changes go through loadSelectedLayer, which turns the slider progress
                // into an offset of progress minus 64.
                brightnessSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        loadSelectedLayer();
                        return value;
                    }
                });
            }
        });
        warpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        warpButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        warpButton.setBackgroundColor(Color.TRANSPARENT);
                        // stateWarp marks warp mode. The whole canvas, stickers included, is
                        // captured as one bitmap for the warp view.
                        panelState = stateWarp;
                        warpActive = true;
                        // Captures the canvas, layers included, before anything is detached.
                        Bitmap bitmap = captureView(canvasLayout);
                        warpMode = 3;
                        if (needsSnapshot) {
                            backupBitmap = captureView(canvasLayout);
                            needsSnapshot = false;
                        }
                        // Keeps the photo matrix, so undo of W can restore it.
                        preWarpMatrix.set(transformMatrix);
                        // The warp view is created once, at the warp layout's size, and
                        // afterwards reused with a new bitmap.
                        if (warpView == null) {
                            warpView = new WarpView(getApplicationContext(), bitmap,
                                    warpLayout.getWidth(), warpLayout.getHeight());
                        } else {
                            warpView.setBitmap(bitmap);
                        }
                        doneLayout.setVisibility(View.INVISIBLE);
                        if (warpActive) {
                            // The layers are now part of the warped bitmap, so their views come
                            // off the canvas. They stay in stickers, and undo of W or Back adds
                            // them back.
                            removeImageViews(canvasLayout);
                            warpLayout.addView(warpView);
                            warpSizeSeekBar.setVisibility(View.VISIBLE);
                            rotatePhotoButton.setClickable(true);
                            rotatePhotoButton.setAlpha(1f);
                            undoButton.setClickable(true);
                            undoButton.setAlpha(1f);
                            rotatedPhotoImage.setOnTouchListener(null);
                            mainToolbar.startAnimation(panelOutAnim);
                            mainToolbar.setVisibility(View.INVISIBLE);
                            warpSizeBar.startAnimation(panelInAnim);
                            warpSizeBar.setVisibility(View.VISIBLE);
                            warpToolsBar.startAnimation(panelInAnim);
                            warpToolsBar.setVisibility(View.VISIBLE);
                            warpClockwiseButton.setAlpha(1f);
                            warpAntiClockwiseButton.setAlpha(1f);
                            // Zoom out is dimmed because warpMode 3 is active on entry.
                            warpZoomOutButton.setAlpha(0.5f);
                            warpZoomInButton.setAlpha(1f);
                            warpResetButton.setAlpha(1f);
                        }
                        v.invalidate();
                        // falls through to clear the pressed tint
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return true;
            }
        });
        warpClockwiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each warp tool button sets warpMode and dims itself while undimming the other
                // four.
                warpMode = 1;
                warpClockwiseButton.setAlpha(0.5f);
                warpAntiClockwiseButton.setAlpha(1f);
                warpZoomOutButton.setAlpha(1f);
                warpZoomInButton.setAlpha(1f);
                warpResetButton.setAlpha(1f);
            }
        });
        warpAntiClockwiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warpMode = 2;
                warpClockwiseButton.setAlpha(1f);
                warpAntiClockwiseButton.setAlpha(0.5f);
                warpZoomOutButton.setAlpha(1f);
                warpZoomInButton.setAlpha(1f);
                warpResetButton.setAlpha(1f);
            }
        });
        warpZoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warpMode = 3;
                warpClockwiseButton.setAlpha(1f);
                warpAntiClockwiseButton.setAlpha(1f);
                warpZoomOutButton.setAlpha(0.5f);
                warpZoomInButton.setAlpha(1f);
                warpResetButton.setAlpha(1f);
            }
        });
        warpZoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warpMode = 4;
                warpClockwiseButton.setAlpha(1f);
                warpAntiClockwiseButton.setAlpha(1f);
                warpZoomOutButton.setAlpha(1f);
                warpZoomInButton.setAlpha(0.5f);
                warpResetButton.setAlpha(1f);
            }
        });
        warpResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warpMode = 5;
                warpClockwiseButton.setAlpha(1f);
                warpAntiClockwiseButton.setAlpha(1f);
                warpZoomOutButton.setAlpha(1f);
                warpZoomInButton.setAlpha(1f);
                warpResetButton.setAlpha(0.5f);
            }
        });
        warpDiscardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneLayout.setVisibility(View.VISIBLE);
                // Hides the brush before the warp layout is captured.
                warpView.showBrush = false;
                warpView.invalidate();
                warpSizeSeekBar.startAnimation(panelOutAnim);
                warpSizeSeekBar.setVisibility(View.INVISIBLE);
                // Commits the warped picture: it becomes baseBitmap, is shown on both photo views
                // with a reset matrix, and W is pushed. The layer views stay off the canvas.
                if (warpActive) {
                    baseBitmap = captureView(warpLayout);
                    warpActive = false;
                }
                warpLayout.removeAllViews();
                transformMatrix.reset();
                rotatedPhotoImage.setImageBitmap(baseBitmap);
                rotatedPhotoImage.setImageMatrix(transformMatrix);
                photoImage.setImageBitmap(baseBitmap);
                editHistory.add("W");
                warpToolsBar.startAnimation(panelOutAnim);
                warpToolsBar.setVisibility(View.INVISIBLE);
                warpSizeBar.startAnimation(panelOutAnim);
                warpSizeBar.setVisibility(View.INVISIBLE);
                mainToolbar.startAnimation(panelInAnim);
                mainToolbar.setVisibility(View.VISIBLE);
                textButton.setClickable(true);
                itemsButton.setClickable(true);
                rotatePhotoButton.setClickable(true);
                textButton.setAlpha(1f);
                itemsButton.setAlpha(1f);
                rotatePhotoButton.setAlpha(1f);
                undoButton.setClickable(true);
                undoButton.setAlpha(1f);
                panelState = 0;
            }
        });
        warpSizeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Reads getProgress rather than value. Progress 50 gives 50 * 60 / 100 + 40 = 70,
                // and progress 0 gives 40.
                defaultSize = warpSizeSeekBar.getProgress() * 60 / 100 + 40;
                if (warpView != null) {
                    warpView.invalidate();
                }
                return value;
            }
        });
        // Confirms the item edit and pushes I, so undo can reopen the item panel. All stickers are
        // disabled and scaleMode becomes -1.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneLayout.setVisibility(View.VISIBLE);
                editHistory.add("I");
                mainToolbar.startAnimation(panelInAnim);
                mainToolbar.setVisibility(View.VISIBLE);
                confirmBar.startAnimation(downMiddleAnimation);
                confirmBar.setVisibility(View.INVISIBLE);
                itemToolbar.startAnimation(panelOutAnim);
                itemToolbar.setVisibility(View.INVISIBLE);
                try {
                    if (opacityBar.getVisibility() == View.VISIBLE) {
                        opacityBar.startAnimation(panelOutAnim);
                        opacityBar.setVisibility(View.INVISIBLE);
                    }
                    if (brightnessPanel.getVisibility() == View.VISIBLE) {
                        brightnessPanel.startAnimation(panelOutAnim);
                        brightnessPanel.setVisibility(View.INVISIBLE);
                    }
                    if (colorBar.getVisibility() == View.VISIBLE) {
                        colorBar.startAnimation(panelOutAnim);
                        colorBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int size = stickers.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        stickers.get(i).setEnabled(false);
                    }
                    selectedIndex = size - 1;
                } else {
                    selectedIndex = 0;
                }
                rotatePhotoButton.setClickable(true);
                rotatePhotoButton.setAlpha(1f);
                undoButton.setAlpha(1f);
                undoButton.setClickable(true);
                lastBitmap = null;
                scaleMode = -1;
                panelState = 0;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    doneLayout.setVisibility(View.VISIBLE);
                    // Discards the newest sticker, the item being edited, and moves the selection
                    // to the new last entry.
                    int size = stickers.size();
                    if (size > 0) {
                        canvasLayout.removeView(stickers.get(size - 1));
                        stickers.remove(size - 1);
                        int remaining = stickers.size();
                        if (remaining > 0) {
                            selectedIndex = remaining - 1;
                        } else {
                            selectedIndex = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (opacityBar.getVisibility() == View.VISIBLE) {
                        opacityBar.startAnimation(panelOutAnim);
                        opacityBar.setVisibility(View.INVISIBLE);
                    }
                    if (brightnessPanel.getVisibility() == View.VISIBLE) {
                        brightnessPanel.startAnimation(panelOutAnim);
                        brightnessPanel.setVisibility(View.INVISIBLE);
                    }
                    if (colorBar.getVisibility() == View.VISIBLE) {
                        colorBar.startAnimation(panelOutAnim);
                        colorBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainToolbar.startAnimation(panelInAnim);
                mainToolbar.setVisibility(View.VISIBLE);
                confirmBar.startAnimation(downMiddleAnimation);
                confirmBar.setVisibility(View.INVISIBLE);
                itemToolbar.startAnimation(panelOutAnim);
                itemToolbar.setVisibility(View.INVISIBLE);
                rotatePhotoButton.setClickable(true);
                rotatePhotoButton.setAlpha(1f);
                if (editHistory.size() > 0) {
                    undoButton.setAlpha(1f);
                    undoButton.setClickable(true);
                } else {
                    undoButton.setAlpha(0.5f);
                    undoButton.setClickable(false);
                    try {
                        stickers.clear();
                        editHistory.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same child cleanup as the text cancel handler: when the history is empty,
                    // everything after the first three children goes.
                    int childCount = canvasLayout.getChildCount();
                    if (childCount > 3) {
                        childCount--;
                        for (; childCount > 2; childCount--) {
                            canvasLayout.removeViewAt(childCount);
                        }
                    }
                }
                lastBitmap = null;
                scaleMode = -1;
                panelState = 0;
            }
        });
        undoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        undoButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP: {
                        undoButton.setBackgroundColor(Color.TRANSPARENT);
                        reopenedByUndo = true;
                        int size = editHistory.size();
                        // With nothing left to undo, the rotated view goes back to backupBitmap
                        // with an identity matrix and stops taking gestures.
                        if (size <= 0) {
                            transformMatrix.reset();
                            rotatedPhotoImage.setImageBitmap(backupBitmap);
                            rotatedPhotoImage.setImageMatrix(transformMatrix);
                            rotatedPhotoImage.setOnTouchListener(null);
                            undoButton.setAlpha(0.5f);
                            undoButton.setClickable(false);
                            rotatePhotoButton.setClickable(true);
                            rotatePhotoButton.setAlpha(1f);
                            reopenedByUndo = false;
                            break;
                        }
                        // Reads the newest code; it is removed after the switch.
                        String lastEdit = editHistory.get(size - 1);
                        int stickerCount = stickers.size();
                        switch (lastEdit) {
                            case "R": {
                                rotatePhotoButton.setAlpha(1f);
                                rotatePhotoButton.setClickable(true);
                                // Resets first, so with no saved matrix the photo returns to
                                // identity.
                                transformMatrix.reset();
                                if (matrixHistory.size() > 0) {
                                    MatrixHolder holder = matrixHistory.get(matrixHistory.size() - 1);
                                    transformMatrix.set(holder.matrix);
                                    try {
                                        matrixHistory.remove(matrixHistory.size() - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                rotatedPhotoImage.setImageMatrix(transformMatrix);
                                rotatedPhotoImage.setOnTouchListener(null);
                                if (stickerCount > 0) {
                                    // The top sticker also goes back to its own saved matrix.
                                    stickers.get(stickerCount - 1).restoreMatrix();
                                }
                                reopenedByUndo = false;
                                break;
                            }
                            case "I": {
                                // Only adjustable stickers reopen. The category switch reloads
                                // that category's list, so currentBitmap holds the sticker's item
                                // again, and loadSelectedLayer then restores the sticker's stored
                                // colour levels.
                                if (stickerCount > 0) {
                                    try {
                                        if (stickers.get(stickerCount - 1).adjustable) {
                                            int category = stickers.get(stickerCount - 1).categoryIndex;
                                            int item = stickers.get(stickerCount - 1).itemIndex;
                                            // reopen the item panel of the sticker's category
                                            switch (category) {
                                                case 0:
                                                    loadEyeMakeups(item);
                                                    break;
                                                case 1:
                                                    loadCaps(item);
                                                    break;
                                                case 2:
                                                    loadEars(item);
                                                    break;
                                                case 3:
                                                    loadEyes(item);
                                                    break;
                                                case 4:
                                                    loadFaces(item);
                                                    break;
                                                case 5:
                                                    loadHairs(item);
                                                    break;
                                                case 6:
                                                    loadEyelashes(item);
                                                    break;
                                                case 7:
                                                    loadEyebrows(item);
                                                    break;
                                                case 8:
                                                    loadMasks(item);
                                                    break;
                                                case 9:
                                                    loadMouths(item);
                                                    break;
                                                case 10:
                                                    loadJewelry(item);
                                                    break;
                                                case 11:
                                                    loadLenses(item);
                                                    break;
                                                case 12:
                                                    loadShadows(item);
                                                    break;
                                                case 13:
                                                    loadSpecs(item);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            loadSelectedLayer();
                                            mainToolbar.startAnimation(panelOutAnim);
                                            mainToolbar.setVisibility(View.INVISIBLE);
                                            itemToolbar.startAnimation(panelInAnim);
                                            itemToolbar.setVisibility(View.VISIBLE);
                                            confirmBar.startAnimation(swingAnimation);
                                            confirmBar.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The finally block selects and enables the top sticker
                                        // even if reloading threw.
                                        int remaining = stickers.size();
                                        if (remaining > 0) {
                                            stickers.get(remaining - 1).select();
                                            stickers.get(remaining - 1).setEnabled(true);
                                            selectedIndex = remaining - 1;
                                        } else {
                                            selectedIndex = 0;
                                        }
                                        scaleMode = 0;
                                        doneLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                                reopenedByUndo = false;
                                break;
                            }
                            case "T": {
                                doneLayout.setVisibility(View.INVISIBLE);
                                reopenedByUndo = true;
                                if (stickerCount > 0) {
                                    // For a sticker not marked adjustable, only its view is removed,
                                    // and the entry stays last in stickers. Its text goes back
                                    // into the text editor, and reopenedByUndo true makes the next
                                    // confirm reuse this entry.
                                    if (!stickers.get(stickerCount - 1).adjustable) {
                                        panelState = stateText;
                                        canvasLayout.removeView(stickers.get(stickerCount - 1));
                                        classicView.text = stickers.get(stickerCount - 1).text;
                                        openTextEditor();
                                        mainToolbar.startAnimation(panelInAnim);
                                        mainToolbar.setVisibility(View.VISIBLE);
                                        itemToolbar.startAnimation(panelOutAnim);
                                        itemToolbar.setVisibility(View.INVISIBLE);
                                        confirmBar.startAnimation(downMiddleAnimation);
                                        confirmBar.setVisibility(View.INVISIBLE);
                                    }
                                    lastBitmap = null;
                                    int remaining = stickers.size();
                                    // Also runs for an adjustable top sticker, enabling it and
                                    // selecting it.
                                    stickers.get(remaining - 1).setEnabled(true);
                                    selectedIndex = remaining - 1;
                                }
                                break;
                            }
                            case "W": {
                                // W adds back every sticker that was detached when warping began.
                                // It then restores backupBitmap and the matrix saved in preWarpMatrix
                                // before the warp, on both image views.
                                if (stickerCount > 0) {
                                    for (int i = 0; i < stickerCount; i++) {
                                        try {
                                            canvasLayout.addView(stickers.get(i));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                baseBitmap = null;
                                baseBitmap = backupBitmap;
                                rotatedPhotoImage.setImageBitmap(backupBitmap);
                                transformMatrix.set(preWarpMatrix);
                                rotatedPhotoImage.setImageMatrix(transformMatrix);
                                photoImage.setImageBitmap(backupBitmap);
                                reopenedByUndo = false;
                                break;
                            }
                            case "P": {
                                if (stickerCount > 0) {
                                    try {
                                        canvasLayout.removeView(stickers.get(stickerCount - 1));
                                        canvasLayout.invalidate();
                                        stickers.remove(stickerCount - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        int remaining = stickers.size();
                                        selectedIndex = remaining - 1;
                                    }
                                }
                                reopenedByUndo = false;
                                break;
                            }
                            // An unknown code is simply removed.
                            default:
                                break;
                        }
                        // Removes the code just handled.
                        if (size > 0) {
                            try {
                                editHistory.remove(size - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            rotatePhotoButton.setAlpha(1f);
                            rotatePhotoButton.setClickable(true);
                        }
                        // Once the stack is empty, undo is dimmed and rotate enabled.
                        if (editHistory.size() <= 0) {
                            undoButton.setAlpha(0.5f);
                            undoButton.setClickable(false);
                            rotatePhotoButton.setAlpha(1f);
                            rotatePhotoButton.setClickable(true);
                        }
                        System.gc();
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
        // stateScale marks the scale panel. The last sticker's matrix is saved into scaleStartMatrix
        // first, so the reset button can return to it. The sticker then gets full-size layout
        // params.
        scaleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleButton.setBackgroundColor(0x77000000);
                        break;
                    case MotionEvent.ACTION_UP: {
                        scaleButton.setBackgroundColor(Color.TRANSPARENT);
                        panelState = stateScale;
                        opacityActive = false;
                        if (opacityBar.getVisibility() == View.VISIBLE) {
                            opacityBar.startAnimation(panelOutAnim);
                            opacityBar.setVisibility(View.INVISIBLE);
                        }
                        scaleMode = 0;
                        int size = stickers.size();
                        if (size > 0) {
                            // Saves the top sticker's matrix for reset and Back, and gives the
                            // sticker full params while it is scaled.
                            scaleStartMatrix.reset();
                            scaleStartMatrix.set(stickers.get(size - 1).matrix);
                            stickers.get(size - 1).setLayoutParams(fullLayoutParams);
                            selectedIndex = size - 1;
                        } else {
                            selectedIndex = 0;
                        }
                        if (brightnessPanel.getVisibility() == View.VISIBLE) {
                            try {
                                brightnessPanel.startAnimation(panelOutAnim);
                                brightnessPanel.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (confirmBar.getVisibility() == View.VISIBLE) {
                            confirmBar.startAnimation(downMiddleAnimation);
                            confirmBar.setVisibility(View.GONE);
                        }
                        if (colorBar.getVisibility() == View.VISIBLE) {
                            colorBar.startAnimation(panelOutAnim);
                            colorBar.setVisibility(View.GONE);
                        }
                        itemToolbar.startAnimation(panelOutAnim);
                        itemToolbar.setVisibility(View.INVISIBLE);
                        scaleBar.startAnimation(panelInAnim);
                        scaleBar.setVisibility(View.VISIBLE);
                        // scaleMode was just set to 0, so the equal button is always the one shown
                        // dimmed when the panel opens.
                        if (scaleMode == 0) {
                            equalButton.setAlpha(0.5f);
                        } else {
                            equalButton.setAlpha(1f);
                        }
                        if (scaleMode == 1) {
                            horizontalButton.setAlpha(0.5f);
                        } else {
                            horizontalButton.setAlpha(1f);
                        }
                        if (scaleMode == 2) {
                            verticalButton.setAlpha(0.5f);
                            break;
                        }
                        verticalButton.setAlpha(1f);
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
        // scaleMode 0, 1 and 2 belong to the equal, horizontal and vertical scale buttons. The
        // chosen one is dimmed.
        equalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleMode = 0;
                verticalButton.setAlpha(1f);
                horizontalButton.setAlpha(1f);
                equalButton.setAlpha(0.5f);
                scaleResetButton.setAlpha(1f);
            }
        });
        horizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleMode = 1;
                verticalButton.setAlpha(1f);
                horizontalButton.setAlpha(0.5f);
                equalButton.setAlpha(1f);
                scaleResetButton.setAlpha(1f);
            }
        });
        verticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleMode = 2;
                verticalButton.setAlpha(0.5f);
                horizontalButton.setAlpha(1f);
                equalButton.setAlpha(1f);
                scaleResetButton.setAlpha(1f);
            }
        });
        scaleResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = stickers.size();
                if (size > 0) {
                    // Copies the saved matrix into the sticker's matrix before showing it, so the
                    // field and the display agree and later gestures start from the restored
                    // state.
                    stickers.get(size - 1).matrix.set(scaleStartMatrix);
                    stickers.get(size - 1).setImageMatrix(stickers.get(size - 1).matrix);
                    selectedIndex = size - 1;
                } else {
                    selectedIndex = 0;
                }
                verticalButton.setAlpha(1f);
                horizontalButton.setAlpha(1f);
                equalButton.setAlpha(0.5f);
                scaleResetButton.setAlpha(1f);
                scaleMode = 0;
            }
        });
        scaleCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to 0, not stateAdjust.
                panelState = 0;
                scaleBar.startAnimation(panelOutAnim);
                scaleBar.setVisibility(View.INVISIBLE);
                itemToolbar.startAnimation(panelInAnim);
                itemToolbar.setVisibility(View.VISIBLE);
                confirmBar.startAnimation(swingAnimation);
                confirmBar.setVisibility(View.VISIBLE);
                // Keeps the current scaling: the top sticker's present matrix becomes the new
                // scaleStartMatrix. Back from the scale panel shows scaleStartMatrix again
                // instead.
                int size = stickers.size();
                if (size > 0) {
                    scaleStartMatrix.reset();
                    scaleStartMatrix.set(stickers.get(size - 1).matrix);
                    selectedIndex = size - 1;
                } else {
                    selectedIndex = 0;
                }
                scaleMode = 0;
            }
        });

    }

    /**
     * The first argument is the item, the second its category: the reverse of the field order.
     */
    private void startAddingLayer(int pendingItem, int pendingCategory) {
        this.pendingCategory = pendingCategory;
        this.pendingItem = pendingItem;
        // ignore further requests while a layer is being added
        if (!animating) {
            animating = true;
            addLayer();
            // Back then removes the new layer.
            panelState = stateAdjust;
        }
    }

    private void addLayer() {
        // Each new layer starts in equal scale mode, and the sliders are reset to neutral.
        scaleMode = 0;
        barsNeedReset = true;

        TouchImageView sticker = new TouchImageView(getApplicationContext());
        sticker.setImageBitmap(currentBitmap);
        sticker.setEnabled(true);
        sticker.setLayoutParams(canvasLayoutParams);
        sticker.adjustable = true;
        // The sticker takes pendingItem as its itemIndex and pendingCategory as its categoryIndex.
        sticker.itemIndex = pendingItem;
        sticker.categoryIndex = pendingCategory;
        // A freshly created view has not been laid out, so the image's own size centres it on the
        // area above the confirm bar. For example, canvasHeight 1200, confirmBarHeight 200 and an image
        // 100 high put y at 450.
        sticker.moveTo(canvasLayout.getWidth()/2 - sticker.getDrawable().getIntrinsicWidth()/2,
                        (canvasHeight - confirmBarHeight)/2 - sticker.getDrawable().getIntrinsicHeight()/2);
        // Disables every earlier sticker while the new one stays enabled. selectedIndex points at
        // the old last sticker here, and loadSelectedLayer moves it to the new one.
        int stickersCount = stickers.size();
        if (stickersCount > 0) {
            for (int i = 0; i < stickersCount; i++) {
                stickers.get(i).setEnabled(false);
            }
            selectedIndex = stickersCount - 1;
        }
        else
            selectedIndex = 0;

        canvasLayout.addView(sticker);
        stickers.add(sticker);
        // Applies the neutral bars to the new sticker and stores them on it.
        loadSelectedLayer();
        // Detaches the photo gesture listeners, so touches no longer move the photo.
        photoImage.setOnTouchListener(null);
        rotatedPhotoImage.setOnTouchListener(null);

        if (needsSnapshot) {
            backupBitmap = captureView(canvasLayout);
            needsSnapshot = false;
        }

        // Enables every adjustment tool, which a previous panel may have dimmed.
        brightButton.setAlpha(1.0f);
        brightButton.setClickable(true);
        colorButton.setAlpha(1.0f);
        colorButton.setClickable(true);
        scaleButton.setAlpha(1.0f);
        scaleButton.setClickable(true);
        flipButton.setAlpha(1.0f);
        flipButton.setClickable(true);
        eraserButton.setAlpha(1.0f);
        eraserButton.setClickable(true);
        opacityButton.setAlpha(1.0f);
        opacityButton.setClickable(true);

        // The item toolbar slides in while the main toolbar slides out and is hidden.
        itemToolbar.startAnimation(panelInAnim);
        itemToolbar.setVisibility(View.VISIBLE);
        mainToolbar.startAnimation(panelOutAnim);
        mainToolbar.setVisibility(View.INVISIBLE);
        confirmBar.startAnimation(swingAnimation);
        confirmBar.setVisibility(View.VISIBLE);
        undoButton.setAlpha(1.0f);
        undoButton.setClickable(true);
        // Ends the guard set by startAddingLayer.
        animating = false;
        doneLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Repeats addLayer's steps when a listened animation starts. It centres with the view's
        // own width and height, which are 0 before layout, instead of the drawable's size.
        scaleMode = 0;
        barsNeedReset = true;

        TouchImageView sticker = new TouchImageView(getApplicationContext());
        sticker.setImageBitmap(currentBitmap);
        sticker.setEnabled(true);
        sticker.setLayoutParams(canvasLayoutParams);
        sticker.adjustable = true;
        sticker.itemIndex = pendingItem;
        sticker.categoryIndex = pendingCategory;
        sticker.moveTo(canvasLayout.getWidth()/2 - sticker.getWidth()/2,
                        (canvasHeight - confirmBarHeight)/2 - sticker.getHeight()/2);
        int stickersCount = stickers.size();
        if (stickersCount > 0) {
            for (int i = 0; i < stickersCount; i++) {
                stickers.get(i).setEnabled(false);
            }
            selectedIndex = stickersCount - 1;
        }
        else
            selectedIndex = 0;

        canvasLayout.addView(sticker);
        stickers.add(sticker);
        loadSelectedLayer();
        photoImage.setOnTouchListener(null);
        rotatedPhotoImage.setOnTouchListener(null);

        if (needsSnapshot) {
            backupBitmap = captureView(canvasLayout);
            needsSnapshot = false;
        }

        brightButton.setAlpha(1.0f);
        brightButton.setClickable(true);
        colorButton.setAlpha(1.0f);
        colorButton.setClickable(true);
        scaleButton.setAlpha(1.0f);
        scaleButton.setClickable(true);
        flipButton.setAlpha(1.0f);
        flipButton.setClickable(true);
        eraserButton.setAlpha(1.0f);
        eraserButton.setClickable(true);
        opacityButton.setAlpha(1.0f);
        opacityButton.setClickable(true);

        itemToolbar.startAnimation(panelInAnim);
        itemToolbar.setVisibility(View.VISIBLE);
        mainToolbar.startAnimation(panelOutAnim);
        mainToolbar.setVisibility(View.INVISIBLE);
        confirmBar.startAnimation(swingAnimation);
        confirmBar.setVisibility(View.VISIBLE);
        undoButton.setAlpha(1.0f);
        undoButton.setClickable(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears the add guard when the animation ends.
        animating = false;
        doneLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    private ArrayList<Bitmap> loadBitmaps(ArrayList<Bitmap> bitmaps, String folderPath)
    {
        // folderPath is relative to external storage. The filter accepts only the lowercase
        // suffixes .jpg, .jpeg and .png.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + folderPath);
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            }
        });

        // listFiles returns null for a missing folder, and then only the placeholder is added.
        // Files come in whatever order listFiles returns.
        if (files != null && files.length > 0) {
            for (File file : files)
                bitmaps.add(decodeFile(file));
        }
        // the last entry of every list is the download placeholder
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.download_pic));
        return bitmaps;
    }

    private Bitmap decodeFile(File file){
        // Returns null when the file can't be opened or decoded; the caller adds that null to its
        // list as it is.
        Bitmap bitmap = null;

        // try-with-resources closes the stream in every case.
        try (FileInputStream fis = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(fis);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void loadEyeMakeups(int item)
    {
        // The seven bundled items come first. They are named eyemakeup_1 to eyemakeup_7 and looked
        // up by name at run time.
        eyeMakeupBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("eyemakeup_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            eyeMakeupBitmaps.add(bitmap);
        }

        // Appends the downloaded files from folder 0, then the placeholder.
        eyeMakeupBitmaps = loadBitmaps(eyeMakeupBitmaps, assetFolders.get(0));

        // The placeholder, always last, leaves currentBitmap unchanged. With 7 bundled items, 2
        // downloads and the placeholder the size is 10: item 9 changes nothing, and item 8 picks
        // the second download.
        if (eyeMakeupBitmaps.size() - 1 != item) {
            currentBitmap = eyeMakeupBitmaps.get(item);
        }
    }

    private void loadCaps(int item)
    {
        // Same steps as loadEyeMakeups, with the caps_ drawables and folder 1.
        capBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("caps_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            capBitmaps.add(bitmap);
        }

        capBitmaps = loadBitmaps(capBitmaps, assetFolders.get(1));

        if (capBitmaps.size() - 1 != item) {
            currentBitmap = capBitmaps.get(item);
        }
    }

    private void loadEars(int item)
    {
        // Same steps, with the ear_ drawables and folder 2.
        earBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("ear_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            earBitmaps.add(bitmap);
        }

        earBitmaps = loadBitmaps(earBitmaps, assetFolders.get(2));

        if (earBitmaps.size() - 1 != item) {
            currentBitmap = earBitmaps.get(item);
        }
    }

    private void loadEyes(int item)
    {
        // Same steps, with the eye_ drawables and folder 3.
        eyeBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("eye_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            eyeBitmaps.add(bitmap);
        }
        eyeBitmaps = loadBitmaps(eyeBitmaps, assetFolders.get(3));
        if (eyeBitmaps.size() - 1 != item) {
            currentBitmap = eyeBitmaps.get(item);
        }
    }

    private void loadFaces(int item)
    {
        // Same steps, with the face_ drawables and folder 4.
        faceBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("face_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            faceBitmaps.add(bitmap);
        }
        faceBitmaps = loadBitmaps(faceBitmaps, assetFolders.get(4));
        if (faceBitmaps.size() - 1 != item) {
            currentBitmap = faceBitmaps.get(item);
        }
    }

    private void loadHairs(int item)
    {
        // Same steps, with the hair_ drawables and folder 5.
        hairBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("hair_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            hairBitmaps.add(bitmap);
        }
        hairBitmaps = loadBitmaps(hairBitmaps, assetFolders.get(5));
        if (hairBitmaps.size() - 1 != item) {
            currentBitmap = hairBitmaps.get(item);
        }
    }

    private void loadEyelashes(int item)
    {
        eyelashBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("eyelashes_" + i, "drawable", getPackageName()));

            // Unlike the other loaders, this one skips a null drawable. The list then has fewer
            // than seven bundled items and every later index moves down.
            if (d != null) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                eyelashBitmaps.add(bitmap);
            }
        }
        // Reads folder 6.
        eyelashBitmaps = loadBitmaps(eyelashBitmaps, assetFolders.get(6));
        if (eyelashBitmaps.size() - 1 != item) {
            currentBitmap = eyelashBitmaps.get(item);
        }
    }

    private void loadEyebrows(int item)
    {
        // Same steps, with the eyebrow_ drawables and folder 7.
        eyebrowBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("eyebrow_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            eyebrowBitmaps.add(bitmap);
        }

        eyebrowBitmaps = loadBitmaps(eyebrowBitmaps, assetFolders.get(7));
        if (eyebrowBitmaps.size() - 1 != item) {
            currentBitmap = eyebrowBitmaps.get(item);
        }
    }

    private void loadMasks(int item)
    {
        // Same steps, with the mask_ drawables and folder 8.
        maskBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("mask_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            maskBitmaps.add(bitmap);
        }
        maskBitmaps = loadBitmaps(maskBitmaps, assetFolders.get(8));
        if (maskBitmaps.size() - 1 != item) {
            currentBitmap = maskBitmaps.get(item);
        }
    }

    private void loadMouths(int item)
    {
        // Same steps, with the mouth_ drawables and folder 9.
        mouthBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("mouth_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            mouthBitmaps.add(bitmap);
        }

        mouthBitmaps = loadBitmaps(mouthBitmaps, assetFolders.get(9));
        if (mouthBitmaps.size() - 1 != item) {
            currentBitmap = mouthBitmaps.get(item);
        }
    }

    private void loadJewelry(int item)
    {
        // Same steps, with the jewlery_ drawables and folder 10.
        jewelryBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("jewlery_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            jewelryBitmaps.add(bitmap);
        }
        jewelryBitmaps = loadBitmaps(jewelryBitmaps, assetFolders.get(10));
        if (jewelryBitmaps.size() - 1 != item) {
            currentBitmap = jewelryBitmaps.get(item);
        }
    }

    private void loadLenses(int item)
    {
        // Same steps, with the lens_ drawables and folder 11.
        lensBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("lens_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            lensBitmaps.add(bitmap);
        }
        lensBitmaps = loadBitmaps(lensBitmaps, assetFolders.get(11));
        if (lensBitmaps.size() - 1 != item) {
            currentBitmap = lensBitmaps.get(item);
        }
    }

    private void loadShadows(int item)
    {
        // Same steps, with the shadow_ drawables and folder 12.
        shadowBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("shadow_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            shadowBitmaps.add(bitmap);
        }

        shadowBitmaps = loadBitmaps(shadowBitmaps, assetFolders.get(12));
        if (shadowBitmaps.size() - 1 != item) {
            currentBitmap = shadowBitmaps.get(item);
        }
    }

    private void loadSpecs(int item)
    {
        // Same steps, with the specs_ drawables and folder 13.
        specBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("specs_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            specBitmaps.add(bitmap);
        }

        specBitmaps = loadBitmaps(specBitmaps, assetFolders.get(13));
        if (specBitmaps.size() - 1 != item) {
            currentBitmap = specBitmaps.get(item);
        }
    }

    public void openTextEditor()
    {
        // Restores the default style for each new text.
        textColor = Color.WHITE;
        borderColor = 0;
        shadowColor = 0;
        shadowOffset = 0;
        borderWidth = 1;
        textAlpha = 1.0f;

        int count = stickers.size();
        // When the editor is reopened by undo, the selection points at the reused sticker, the
        // last entry.
        if (reopenedByUndo) {
            if (count > 0)
                selectedIndex = count - 1;
            else
                selectedIndex = 0;
        }

        // This overwrites the value of 1 set above, so the border width always starts from the seek
        // bar's current progress.
        borderWidth = borderWidthSeekBar.getProgress();

        // Hides the finish controls, swaps the main toolbar for the text panel and opens the text
        // dialog.
        doneLayout.setVisibility(View.INVISIBLE);

        mainToolbar.startAnimation(panelOutAnim);
        mainToolbar.setVisibility(View.INVISIBLE);
        textEnteredLayout.setVisibility(View.VISIBLE);

        textLayout.startAnimation(panelInAnim);
        textLayout.setVisibility(View.VISIBLE);
        textDoneLayout.startAnimation(swingAnimation);
        textDoneLayout.setVisibility(View.VISIBLE);

        showTextDialog();
    }

    private void refreshView() {
        // Does nothing until text exists. Otherwise it passes every style field to the preview and
        // redraws it.
        if (classicView != null && classicView.text != null) {
            classicView.applyTextStyle(classicView.text, textFont, textColor,
                    shadowColor, borderColor, borderWidth, shadowOffset, textAlpha);
            classicView.invalidate();
        }
    }

    private void showTextDialog() {
        // A new dialog is built on each call. Accept stores the entered text and refreshes the
        // preview; cancel or a tap outside leaves the text as it was.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edittext, null));
        if (dialog.getWindow().getAttributes() != null) {
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeft;
        dialog.setCanceledOnTouchOutside(true);
        final EditText editText = (EditText) dialog.findViewById(R.id.edittext);
        ImageButton accept = (ImageButton) dialog.findViewById(R.id.ok);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.close);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                classicView.text = editText.getText().toString();
                refreshView();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
    }

    private void applyFont(int choice) {
        // Without text, the font choice is dropped and textFont keeps its old value.
        if (classicView != null && classicView.text != null) {
            // Each choice loads its font file again instead of reusing the typefaces list. An
            // unknown position leaves textFont as it was but still refreshes.
            switch (choice) {
                case 0:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/Adler.ttf");
                    break;
                case 1:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/BLKCHCRY.TTF");
                    break;
                case 2:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/earwig factory rg.ttf");
                    break;
                case 3:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/good times rg.ttf");
                    break;
                case 4:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/HOMOARAK.TTF");
                    break;
                case 5:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/MetalMacabre.ttf");
                    break;
                case 6:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/njnaruto.ttf");
                    break;
                case 7:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/Precious.ttf");
                    break;
                case 8:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/Quikhand.ttf");
                    break;
                case 9:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/SCRIPALT.ttf");
                    break;
                case 10:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/SCRIPTIN.ttf");
                    break;
                case 11:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg it.ttf");
                    break;
                case 12:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg.ttf");
                    break;
                case 13:
                    textFont = Typeface.createFromAsset(getAssets(), "fonts/still time.ttf");
                    break;
                default:
                    break;
            }
            refreshView();
        }
    }

    // Removes every ImageView child except the two photo views, one at a time
    private void removeImageViews(ViewGroup viewGroup) {
        // Restarts the scan after each removal, because removing a child shifts later indexes. For
        // the children photo, rotated, A, frame, B, where A and B are other ImageViews, the first
        // pass removes A, the second removes B, and the third reaches the end.
        boolean hasCompleted = false;
        while (!hasCompleted) {
            int childCount = viewGroup.getChildCount();
            int i = 0;
            while (i < childCount) {
                View view = viewGroup.getChildAt(i);
                if (!(view instanceof ImageView) || view == this.photoImage || view == this.rotatedPhotoImage) {
                    i++;
                } else {
                    viewGroup.removeView(view);
                    break;
                }
            }
            // The loop ends only after a full pass with no removal.
            hasCompleted = i == childCount;
        }
    }

    private void loadSelectedLayer() {
        // Acts only on the top sticker, and only when it is adjustable.
        int size = this.stickers.size();

        if (0 < size) {
            selectedIndex = size - 1;

            TouchImageView sticker = stickers.get(selectedIndex);
            if (sticker.adjustable) {
                // Returns the bars to their neutral values: factor 1.0, alpha 255, and brightness
                // progress 64, no offset. The flag is then cleared, so this reset happens only once per layer.
                if (barsNeedReset) {
                    redSeekBar.setProgress(128);
                    greenSeekBar.setProgress(128);
                    blueSeekBar.setProgress(128);
                    brightnessSeekBar.setProgress(64);
                    alphaSeekBar.setProgress(255);
                    barsNeedReset = false;
                }

                // Reading back: the bars take the sticker's stored levels. A stored brightness of
                // 20 gives progress 84, while anything above 36 gives progress 100 and sets the
                // offset to 100. A factor of 1.5 gives progress 192.
                if (reopenedByUndo) {
                    redFactor = sticker.redLevel;
                    greenFactor = sticker.greenLevel;
                    blueFactor = sticker.blueLevel;
                    brightnessOffset = sticker.brightness;
                    int opacity = sticker.opacity;

                    alphaSeekBar.setProgress(opacity);
                    float progress;
                    if (brightnessOffset > 36.0F) {
                        progress = 100.0F;
                        brightnessOffset = 100.0F;
                    } else {
                        progress = brightnessOffset + 64.0F;
                    }
                    brightnessSeekBar.setProgress((int) progress);
                    redSeekBar.setProgress((int) (redFactor * 128));
                    greenSeekBar.setProgress((int) (greenFactor * 128));
                    blueSeekBar.setProgress((int) (blueFactor * 128));
                } else {
                    // Normal path: the bars become levels and are stored on the sticker.
                    // Brightness progress 80 gives an offset of +16, and red progress 64 gives a
                    // factor of 0.5.
                    brightnessOffset = brightnessSeekBar.getProgress() - 64;
                    redFactor = redSeekBar.getProgress() / 128.0F;
                    greenFactor = greenSeekBar.getProgress() / 128.0F;
                    blueFactor = blueSeekBar.getProgress() / 128.0F;
                    int value = alphaSeekBar.getProgress();

                    sticker.redLevel = redFactor;
                    sticker.greenLevel = greenFactor;
                    sticker.blueLevel = blueFactor;
                    sticker.brightness = brightnessOffset;
                    sticker.opacity = value;
                }
                // Redraws the sticker from currentBitmap with these levels.
                applyColorFilter();
            }
        } else selectedIndex = 0;
    }

    private void applyColorFilter() {

        // Starts from a fresh mutable copy of currentBitmap on every call.
        lastBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(lastBitmap);

        // This is a 4x5 ColorMatrix. Each colour channel is multiplied by its factor and then
        // brightnessOffset is added. Alpha passes through unchanged, as the alpha row is 0, 0, 0, 1,
        // 0.
        float[] mat = new float[]{
                redFactor, 0, 0, 0, brightnessOffset,
                0, greenFactor, 0, 0, brightnessOffset,
                0, 0, blueFactor, 0, brightnessOffset,
                0, 0, 0, 1, 0
        };

        ColorMatrix colorScale = new ColorMatrix();
        colorScale.set(mat);
        // Example: a red value of 100 with factor 1.5 and offset 10 becomes 160. Results are
        // clamped to the 0 to 255 range.
        paint.setColorFilter(new ColorMatrixColorFilter(mat));
        // alpha from the seek bar, used to mask the result with DST_IN
        int alphaMask = (alphaSeekBar.getProgress() << 24) & 0xff000000;

        // Clears the copy first, so only the filtered drawing remains instead of being blended
        // over the original pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(currentBitmap, new Matrix(), paint);
        // DST_IN scales the drawing's alpha by the mask's alpha: progress 255 keeps it whole, and
        // 128 keeps about half.
        canvas.drawColor(alphaMask, PorterDuff.Mode.DST_IN);
        // Shown on the top sticker; loadSelectedLayer has just set selectedIndex to it.
        stickers.get(selectedIndex).setImageBitmap(lastBitmap);
        System.gc();
    }

    /*
     * Image processing functions
     */
    public Bitmap flipBitmap(Bitmap bmp, int flipDirection) {

        Matrix matrix = new Matrix();

        // Direction 1 mirrors top to bottom and 2 mirrors left to right. Any other value returns
        // null without creating a bitmap.
        if (flipDirection == 1)
            matrix.preScale(1.0f, -1.0f); //vertical flip
        else if (flipDirection == 2)
            matrix.preScale(-1.0f, 1.0f); //horizontal flip
        else return null;
        System.gc();
        // Creates a new filtered bitmap; the input bitmap is left as it was.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /*
     * Work with views
     */

    private Bitmap captureCanvasBitmap() {

        // runOnUiThread runs the block at once when called on the UI thread, as from onPreExecute.
        // From another thread, as from doInBackground, it only posts the block, and the method
        // returns drawingCache as it stood before the block runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canvasLayout.setDrawingCacheEnabled(true);
                canvasLayout.buildDrawingCache();
                drawingCache = canvasLayout.getDrawingCache();
            }
        });
        return drawingCache;
    }

    /*
     * Draws the view into a new bitmap of its measured size.
     **/
    public static Bitmap captureView(View v) {
        Bitmap screenshot = null;
        try {
            if (v != null) {
                // Creates a bitmap of the view's measured size. A zero measured size makes
                // createBitmap throw, and the exception is logged and null returned. A null view
                // also gives null.
                screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        System.gc();
        return screenshot;
    }

    @Override
    public void onBackPressed() {

        // Each branch closes only the panel named by panelState. Sub-panels return to their parent
        // state, so repeated Back presses unwind one level at a time.
        if (panelState == 0) {
            super.onBackPressed();
        } else if (panelState == stateShare) {
            // The share panel only hides; nothing else changes.
            if (sharePanel.getVisibility() == View.VISIBLE) {
                sharePanel.startAnimation(rightOutAnimation);
                sharePanel.setVisibility(View.INVISIBLE);
            }
            panelState = 0;
        } else if (panelState == stateAdjust) {
            itemsButton.setBackgroundColor(Color.TRANSPARENT);
            doneLayout.setVisibility(View.VISIBLE);
            try {
                // Backing out of stateAdjust drops the newest sticker. The selection then moves to
                // the new last entry, or to 0 if the list is now empty.
                int index = this.stickers.size();
                if (index > 0) {
                    index--;
                    canvasLayout.removeView(this.stickers.remove(index));
                    index = this.stickers.size();
                    if (index > 0) {
                        selectedIndex = index - 1;
                    } else
                        selectedIndex = 0;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                if (this.opacityBar.getVisibility() == View.VISIBLE) {
                    this.opacityBar.startAnimation(panelOutAnim);
                    this.opacityBar.setVisibility(View.INVISIBLE);
                }
                if (this.brightnessPanel.getVisibility() == View.VISIBLE) {
                    this.brightnessPanel.startAnimation(this.panelOutAnim);
                    this.brightnessPanel.setVisibility(View.INVISIBLE);
                }
                if (this.colorBar.getVisibility() == View.VISIBLE) {
                    this.colorBar.startAnimation(panelOutAnim);
                    this.colorBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.mainToolbar.startAnimation(panelInAnim);
            this.mainToolbar.setVisibility(View.VISIBLE);
            this.confirmBar.startAnimation(downMiddleAnimation);
            this.confirmBar.setVisibility(View.INVISIBLE);
            this.itemToolbar.startAnimation(panelOutAnim);
            this.itemToolbar.setVisibility(View.INVISIBLE);
            rotatePhotoButton.setClickable(true);
            rotatePhotoButton.setAlpha(1f);
            // Undo is enabled only when editHistory has at least one entry. Otherwise it is dimmed
            // to half alpha and made unclickable.
            if (editHistory.size() > 0) {
                undoButton.setAlpha(1);
                undoButton.setClickable(true);
            } else {
                undoButton.setAlpha(0.5f);
                undoButton.setClickable(false);
            }
            lastBitmap = null;
            panelState = 0;
        } else if (panelState == stateWarp) {
            // Back from warp drops the warp view without committing it or pushing W, resets the
            // photo matrix and adds every layer view back.
            doneLayout.setVisibility(View.VISIBLE);
            hasLoaded = false;

            if (this.warpSizeSeekBar.getVisibility() == View.VISIBLE) {
                this.warpSizeSeekBar.startAnimation(this.panelOutAnim);
                this.warpSizeSeekBar.setVisibility(View.INVISIBLE);
            }

            warpLayout.removeAllViews();
            transformMatrix.reset();

            this.warpToolsBar.startAnimation(this.panelOutAnim);
            this.warpToolsBar.setVisibility(View.INVISIBLE);
            this.warpSizeBar.startAnimation(this.panelOutAnim);
            this.warpSizeBar.setVisibility(View.INVISIBLE);
            this.mainToolbar.startAnimation(panelInAnim);
            this.mainToolbar.setVisibility(View.VISIBLE);
            int sCount = this.stickers.size();
            // Each addView has its own try, so one failing layer does not stop the rest; adding a
            // view that still has a parent throws.
            for (int i = 0; i < sCount; i++) {
                try {
                    this.canvasLayout.addView(this.stickers.get(i));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            undoButton.setClickable(true);
            itemsButton.setClickable(true);
            rotatePhotoButton.setClickable(true);
            undoButton.setAlpha(1);
            itemsButton.setAlpha(1);
            rotatePhotoButton.setAlpha(1);
            // Undo stays enabled only while history remains.
            if (editHistory.size() <= 0) {
                undoButton.setClickable(false);
                undoButton.setAlpha(0.5f);
            } else {
                undoButton.setClickable(true);
                undoButton.setAlpha(1);
            }
            panelState = 0;
        } else if (panelState == stateText) {
            textEnteredLayout.setVisibility(View.INVISIBLE);
            if (fontPanel.getVisibility() == View.VISIBLE) {
                fontPanel.startAnimation(panelOutAnim);
                fontPanel.setVisibility(View.INVISIBLE);
            }
            if (textBorderPanel.getVisibility() == View.VISIBLE) {
                textBorderPanel.startAnimation(panelOutAnim);
                textBorderPanel.setVisibility(View.INVISIBLE);
            }
            if (textShadowPanel.getVisibility() == View.VISIBLE) {
                textShadowPanel.startAnimation(panelOutAnim);
                textShadowPanel.setVisibility(View.INVISIBLE);
            }
            if (textOpacityPanel.getVisibility() == View.VISIBLE) {
                textOpacityPanel.startAnimation(panelOutAnim);
                textOpacityPanel.setVisibility(View.INVISIBLE);
            }

            textDoneLayout.startAnimation(downMiddleAnimation);
            textDoneLayout.setVisibility(View.INVISIBLE);

            this.textLayout.startAnimation(this.panelOutAnim);
            this.textLayout.setVisibility(View.INVISIBLE);
            this.mainToolbar.startAnimation(panelInAnim);
            this.mainToolbar.setVisibility(View.VISIBLE);
            this.doneLayout.setVisibility(View.VISIBLE);
            // scaleMode is static, so this value is shared by every instance of the activity.
            scaleMode = -1;
            try {
                // As for stateAdjust, the newest sticker is removed. The sticker that is then
                // on top has its touch handling disabled below.
                int cSize = this.stickers.size();
                if (cSize > 0) {
                    cSize--;
                    canvasLayout.removeView(this.stickers.remove(cSize));
                    cSize = this.stickers.size();
                    if (cSize > 0) {
                        selectedIndex = cSize - 1;
                    } else {
                        selectedIndex = 0;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            reopenedByUndo = false;
            int size = this.stickers.size();
            if (0 < size) {
                selectedIndex = size - 1;
                try {
                    this.stickers.get(selectedIndex).setEnabled(false);
                } catch (Exception e12) {
                    e12.printStackTrace();
                }
            } else selectedIndex = 0;
            if (editHistory.size() > 0) {
                undoButton.setAlpha(1);
                undoButton.setClickable(true);
            } else {
                undoButton.setAlpha(0.5f);
                undoButton.setClickable(false);
            }
            rotatePhotoButton.setClickable(true);
            rotatePhotoButton.setAlpha(1);
            lastBitmap = null;
            panelState = 0;
        } else if (panelState == stateScale) {
            // Back from scale returns to the item toolbar and confirm bar.
            this.scaleBar.startAnimation(panelOutAnim);
            this.scaleBar.setVisibility(View.INVISIBLE);
            this.itemToolbar.startAnimation(panelInAnim);
            this.itemToolbar.setVisibility(View.VISIBLE);
            this.confirmBar.startAnimation(swingAnimation);
            this.confirmBar.setVisibility(View.VISIBLE);
            scaleMode = 0;
            int size = this.stickers.size();
            if (0 < size) {
                // Gives the top sticker scaleStartMatrix as its image matrix and redraws it before
                // returning to the main panel.
                this.stickers.get(size - 1).setImageMatrix(scaleStartMatrix);
                this.stickers.get(size - 1).invalidate();
                selectedIndex = size - 1;
            } else {
                selectedIndex = 0;
            }
            panelState = 0;
        } else if (panelState == stateEraser) {
            // The eraser returns to stateAdjust rather than 0, so the next Back press runs the
            // stateAdjust branch.
            panelState = stateAdjust;
            try {
                // Removing the overlay and eraserContainer is wrapped in try blocks, so Back still
                // restores the panels if either removal throws.
                eraserContainer.removeView(eraserView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int size = stickers.size();
            if (size > 0)
                selectedIndex = size - 1;
            else selectedIndex = 0;
            try {
                stickers.get(selectedIndex).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.eraseLayout.getVisibility() == View.VISIBLE) {
                this.eraseLayout.startAnimation(this.panelOutAnim);
                this.eraseLayout.setVisibility(View.INVISIBLE);
            }
            if (this.alphaSeekBar.getVisibility() == View.INVISIBLE) {
                this.alphaSeekBar.setVisibility(View.VISIBLE);
            }
            if (this.brightnessSeekBar.getVisibility() == View.INVISIBLE)
                this.brightnessSeekBar.setVisibility(View.VISIBLE);
            if (this.confirmButton.getVisibility() == View.INVISIBLE)
                this.confirmButton.setVisibility(View.VISIBLE);
            if (this.cancelButton.getVisibility() == View.INVISIBLE)
                this.cancelButton.setVisibility(View.VISIBLE);
            if (this.blueSeekBar.getVisibility() == View.INVISIBLE)
                this.blueSeekBar.setVisibility(View.VISIBLE);
            if (this.greenSeekBar.getVisibility() == View.INVISIBLE)
                this.greenSeekBar.setVisibility(View.VISIBLE);
            if (this.redSeekBar.getVisibility() == View.INVISIBLE)
                this.redSeekBar.setVisibility(View.VISIBLE);
            this.confirmBar.startAnimation(swingAnimation);
            this.confirmBar.setVisibility(View.VISIBLE);
            this.itemToolbar.startAnimation(panelInAnim);
            this.itemToolbar.setVisibility(View.VISIBLE);
            try {
                this.canvasLayout.removeView(eraserContainer);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else if (panelState == statePaint) {
            // Abandons the strokes: the canvas and the paths are dropped and no sticker is made.
            this.doneLayout.setVisibility(View.VISIBLE);
            this.paintLayout.removeAllViews();
            brushCanvas = null;
            // paths and undonePaths are static on BrushCanvas. Clearing them here drops brush data
            // for every BrushCanvas, not only the one released above.
            BrushCanvas.paths.clear();
            BrushCanvas.undonePaths.clear();
            this.paintOptionsBar.startAnimation(this.panelOutAnim);
            this.paintOptionsBar.setVisibility(View.INVISIBLE);
            this.paintLayout.setVisibility(View.INVISIBLE);
            this.mainToolbar.setVisibility(View.VISIBLE);
            this.mainToolbar.startAnimation(this.panelInAnim);
            if (this.paintOpacityLayout.getVisibility() == View.VISIBLE) {
                this.paintOpacityLayout.startAnimation(panelOutAnim);
                this.paintOpacityLayout.setVisibility(View.INVISIBLE);
            }
            if (this.brushSizeLayout.getVisibility() == View.VISIBLE) {
                this.brushSizeLayout.startAnimation(this.panelOutAnim);
                this.brushSizeLayout.setVisibility(View.INVISIBLE);
            }
            panelState = 0;
        } else if (panelState == 8) {
            panelState = 0;
        } else if (panelState == stateOpacity) {
            // Closes the opacity bar, gives the sticker full params again and enables the other
            // tools.
            opacityActive = false;
            this.opacityBar.startAnimation(panelOutAnim);
            this.opacityBar.setVisibility(View.INVISIBLE);
            this.confirmBar.startAnimation(swingAnimation);
            this.confirmBar.setVisibility(View.VISIBLE);

            try {
                this.stickers.get(selectedIndex).setLayoutParams(this.canvasLayoutParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            colorButton.setAlpha(1);
            colorButton.setClickable(true);
            brightButton.setAlpha(1);
            brightButton.setClickable(true);
            scaleButton.setAlpha(1);
            scaleButton.setClickable(true);
            flipButton.setAlpha(1);
            flipButton.setClickable(true);
            eraserButton.setAlpha(1);
            eraserButton.setClickable(true);
            panelState = stateAdjust;
        } else if (panelState == stateBrightness) {
            // Same for the brightness panel.
            brightnessActive = false;
            this.brightnessPanel.startAnimation(panelOutAnim);
            this.brightnessPanel.setVisibility(View.INVISIBLE);
            this.confirmBar.startAnimation(swingAnimation);
            this.confirmBar.setVisibility(View.VISIBLE);
            try {
                this.stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            opacityButton.setAlpha(1);
            opacityButton.setClickable(true);
            colorButton.setAlpha(1);
            colorButton.setClickable(true);
            scaleButton.setAlpha(1);
            scaleButton.setClickable(true);
            flipButton.setAlpha(1);
            flipButton.setClickable(true);
            eraserButton.setAlpha(1);
            eraserButton.setClickable(true);
            panelState = stateAdjust;
        } else if (panelState == stateRgb) {
            // Same for the RGB panel. The top sticker keeps whatever params it has.
            colorModeActive = false;
            if (this.colorBar.getVisibility() == View.VISIBLE) {
                this.colorBar.startAnimation(panelOutAnim);
                this.colorBar.setVisibility(View.INVISIBLE);
            }
            this.confirmBar.startAnimation(swingAnimation);
            this.confirmBar.setVisibility(View.VISIBLE);
            opacityButton.setAlpha(1);
            opacityButton.setClickable(true);
            brightButton.setAlpha(1);
            brightButton.setClickable(true);
            scaleButton.setAlpha(1);
            scaleButton.setClickable(true);
            flipButton.setAlpha(1);
            flipButton.setClickable(true);
            eraserButton.setAlpha(1);
            eraserButton.setClickable(true);
            panelState = stateAdjust;
        } else if (panelState == statePaintOpacity) {
            if (this.paintOpacityLayout.getVisibility() == View.VISIBLE) {
                this.paintOpacityLayout.startAnimation(panelOutAnim);
                this.paintOpacityLayout.setVisibility(View.INVISIBLE);
            }
            // Closing the paint opacity or brush size slider returns to statePaint, not 0, so a
            // second Back press closes the parent panel.
            panelState = statePaint;
        } else if (panelState == stateBrushSize) {
            if (this.brushSizeLayout.getVisibility() == View.VISIBLE) {
                this.brushSizeLayout.startAnimation(panelOutAnim);
                this.brushSizeLayout.setVisibility(View.INVISIBLE);
            }
            panelState = statePaint;
        }

        System.gc();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Reset before super.onResume, so the items button never keeps a highlight from an
        // earlier visit.
        itemsButton.setBackgroundColor(Color.TRANSPARENT);
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the preference listener added in onCreate.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);

    }

  protected String saveBitmapToFile(String fname, Bitmap bitmap, File outputDir)
  {
    // Writes the bitmap as PNG to outputDir/fname, by default wallpaper.png, replacing any file of
    // that name. Returns the absolute path, or null if writing failed. outputDir must already
    // exist, and the wallpaper handler creates it first.
    String bitmapPath=null;
    try {
      Random rand = new Random();
      int nu = rand.nextInt(10000);

      if (fname==null)
        fname="wallpaper.png";
      File imageFilePath = new File(outputDir, fname);
      // 1. Already exist? if yes, then delete
      if (imageFilePath.exists())
        imageFilePath.delete();
      try (FileOutputStream out = new FileOutputStream(imageFilePath)) {
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        bitmapPath=imageFilePath.getAbsolutePath();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return bitmapPath;
  }

  protected String saveCreation(String fname, Bitmap bitmap)
  {
    // Same as saveBitmapToFile, but always into the creations folder under AppConfig.folderName,
    // which it creates if needed.
    String bitmapPath = null;
    try {
      File creationsDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.folderName + "/creations/");
      creationsDir.mkdirs();
      if (fname == null)
        fname = "wallpaper.png";
      File imageFilePath = new File(creationsDir, fname);
      // 1. Already exist? if yes, then delete
      if (imageFilePath.exists())
        imageFilePath.delete();
      try (FileOutputStream out = new FileOutputStream(imageFilePath)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        bitmapPath = imageFilePath.getAbsolutePath();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmapPath;
  }

  private void shareBitmap(ResolveInfo target, Bitmap bitmap)
  {
    // Records stateShare, so the next Back only resets the state.
    panelState = stateShare;
    Uri imageUri = null;
    if (bitmap != null) {
      try {
        // Adds the image to the media store and shares its content URI. insertImage returns null
        // on failure, parsing null throws, and the catch then skips the share.
        imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                bitmap, getString(R.string.app_name), null));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_SUBJECT, "You will definitely have fun");
        // Targets the chosen activity directly, so no chooser appears.
        if (target != null)
          intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));

        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  private List<ResolveInfo> getShareTargets()
  {
    List<ResolveInfo> targets = new ArrayList<>();
    // Asks which activities accept ACTION_SEND of image/png, then keeps, in query order, those
    // whose package is in the fixed list below.
    Intent sendIntent= new Intent(Intent.ACTION_SEND, null);
    sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
    sendIntent.setType("image/png");
    final List<ResolveInfo> appsList =getPackageManager().queryIntentActivities(sendIntent, 0);

    for (int i = 0; i < appsList.size(); i++) {
      ResolveInfo info = appsList.get(i);
      String packageName = info.activityInfo.packageName;
      if ((packageName.equals("com.facebook.katana")) ||
              (packageName.equals("com.android.bluetooth")) ||
              (packageName.equals("com.google.android.apps.plus")) ||
              (packageName.equals("com.android.email")) ||
              (packageName.equals("com.google.android.gm")) ||
              (packageName.equals("com.whatsapp")) ||
              (packageName.equals("com.instagram.android")) ||
              (packageName.equals("org.telegram.messenger")) ||
              (packageName.equals("jp.naver.line.android")) ||
              (packageName.equals("com.facebook.orca")) ||
              (packageName.equals("com.google.android.apps.messaging")) ||
              (packageName.equals("com.bsb.hike")) ||
              (packageName.equals("com.yahoo.mobile.client.android.im")) ||
              (packageName.equals("com.tencent.mm")) ||
              (packageName.equals("com.facebook.lite")) ||
              (packageName.equals("kik.android")) ||
              (packageName.equals("com.nimbuzz")) ||
              (packageName.equals("com.imo.android.imoimbeta")) ||
              (packageName.equals("com.imo.android.imoim")) ||
              (packageName.equals("com.bbm")) ||
              (packageName.equals("com.google.android.talk")) ||
              (packageName.equals("com.groupme.android")) ||
              (packageName.equals("com.skype.raider")) ||
              (packageName.equals("com.twitter.android")) ||
              (packageName.equals("com.sgiggle.production")) ||
              (packageName.equals("com.path")) ||
              (packageName.equals("com.sec.chaton")) ||
              (packageName.equals("com.futurebits.instamessage.free")) ||
              (packageName.equals("com.vkontakte.android")) ||
              (packageName.equals("com.groupme.android")) ||
              (packageName.equals("com.viber.voip")) ||
              (packageName.equals("com.lenovo.anyshare.gps")) ||
              (packageName.equals("com.kakao.talk")) ||
              (packageName.equals("com.facebook.groups")) ||
              (packageName.equals("com.snapchat.android")) ||
              (packageName.equals("com.tumblr")) ||
              (packageName.equals("com.google.android.apps.blogger")) ||
              (packageName.equals("com.oovoo")) ||
              (packageName.equals("com.nimbuzz")) ||
              (packageName.equals("net.lovoo.android")) ||
              (packageName.equals("com.jnj.mocospace.android")) ||
              (packageName.equals("com.myyearbook.m"))
              ) {
        targets.add(info);
      }
    }
    appsList.clear();
    return targets;
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Clears the items button's pressed tint for any result.
    itemsButton.setBackgroundColor(Color.TRANSPARENT);
    if (resultCode == RESULT_OK)
      if (requestCode == listRequestCode) {
        itemsButton.setBackgroundColor(Color.TRANSPARENT);
        Bundle extras = data.getExtras();
        // Missing extras read as -1, and group -1 reaches the default case and loads nothing.
        int groupId = extras.getInt("group", -1);
        int position = extras.getInt("stickerposition", -1);
        // Group ids with no case here load nothing, but startAddingLayer still runs with the same
        // position and group.
        switch (groupId) {
          case 4:
            loadFaces(position);
            break;
          default:
            break;
          case 3:
            loadEyes(position);
            break;
          case 10:
            loadJewelry(position);
            break;
          case 8:
            loadMasks(position);
            break;
          case 9:
            loadMouths(position);
            break;
          case 5:
            loadHairs(position);
            break;
          case 13:
            loadSpecs(position);
            break;
          case 12:
            loadShadows(position);
            break;
          case 6:
            loadEyelashes(position);
            break;
          case 7:
            loadEyebrows(position);
            break;
          case 0:
            loadEyeMakeups(position);
            break;
          case 11:
            loadLenses(position);
            break;
          case 1:
            loadCaps(position);
            break;
          case 2:
            loadEars(position);
        }


        // The layer uses currentBitmap, which the matching loader has just set. The item comes
        // first and the category second.
        startAddingLayer(position, groupId);
      }
  }

  /**
   * Gallery adapter that shows ABC in each font; positions index typefaces.
   */
  public class FontAdapter extends BaseAdapter
  {
    ArrayList<Typeface> typefaces = new ArrayList<>();

    public FontAdapter(Context context, ArrayList<Typeface> typefaces)
    {
      this.typefaces = typefaces;
    }

    public int getCount()
    {

      return this.typefaces.size();
    }

    public Object getItem(int position)
    {
      // The item is just the boxed position; the click handler reads the position directly.
      return Integer.valueOf(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      FontViewHolder viewHolder;
      // Inflates a row once and keeps its label in a holder. A recycled row only gets a new
      // typeface.
      if (convertView == null) {
        convertView = MainActivity.this.getLayoutInflater().inflate(R.layout.text_type, parent, false);
        viewHolder = new FontViewHolder();
        viewHolder.label = ((TextView)convertView.findViewById(R.id.textView1));
        viewHolder.label.setText("ABC");
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (FontViewHolder)convertView.getTag();
      }
      viewHolder.label.setTypeface(this.typefaces.get(position));

      return convertView;
    }

    class FontViewHolder
    {
      TextView label;
    }
  }

  /**
   * Brush preview for the eraser dialog: a blurred disc, a radial-gradient disc and a red ring,
   * all centred and sized from defaultProgress and defaultScale.
   */
  class CircleOverlayView extends View
  {
    private int viewWidth;
    private int viewHeight;
    private Paint strokePaint;
    private Paint gradientPaint;
    private Paint blurPaint;

    public CircleOverlayView(Context context)
    {
      super(context);
      this.strokePaint = new Paint();

      this.strokePaint.setColor(Color.RED);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeWidth(3.0F);
      this.strokePaint.setAntiAlias(true);

      this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.gradientPaint.setStyle(Paint.Style.FILL);
      this.gradientPaint.setStrokeWidth(3.0F);
      this.gradientPaint.setColor(Color.WHITE);

      this.blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.blurPaint.setStyle(Paint.Style.FILL);
      this.blurPaint.setColor(-2130706433);
    }

    void applyBlur(float radius) {
      // Replaces any colour set before, so the blurred disc is drawn black.
      this.blurPaint.setColor(Color.BLACK);
      MaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER);
      this.blurPaint.setMaskFilter(filter);
    }

    void applyGradient(float r) {
      // Centres the gradient at the last drawn view centre, with colour stops at 0, 0.5, 0.8 and 1
      // of radius r, and clamps beyond r.
      RadialGradient gradient = new RadialGradient(this.viewWidth / 2, this.viewHeight / 2, r, new int[] { Color.WHITE, Color.WHITE, -2130706433, 16777215 }, new float[] { 0.0F, 0.5F, 0.8F, 1.0F }, Shader.TileMode.CLAMP);

      this.gradientPaint.setShader(gradient);
    }

    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Records the size before applyGradient reads it.
      this.viewWidth = canvas.getWidth();
      this.viewHeight = canvas.getHeight();

      // Radius from the longer side: a 400 x 300 view gives 195, and defaultProgress 50 makes it
      // 97.5. With defaultScale 50 the gradient radius is 97.5 + 50 * 97.5 / 150 = 130, and
      // defaultScale 100 makes it equal to the radius.
      float radius = this.viewWidth > this.viewHeight ? this.viewWidth / 2 - 5 : this.viewHeight / 2 - 5;

      radius = radius * MainActivity.defaultProgress / 100.0F;
      float gradientRadius = (100.0F - MainActivity.defaultScale) * radius / 150.0F;
      gradientRadius += radius;
      // RadialGradient rejects a radius of 0 or less, so the value is floored at 1.
      if (gradientRadius <= 0.0F)
        gradientRadius = 1.0F;
      this.blurPaint.setColor(-2130706433);

      applyBlur(radius);
      canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, this.blurPaint);

      applyGradient(gradientRadius);
      canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, this.gradientPaint);

      canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, this.strokePaint);
    }
  }

  /**
   * Gesture handler for the photo views: one finger pans, and two fingers scale and rotate. Each
   * frame is built again from the matrix saved at the start of the gesture.
   */
  public class ImageTouchListener
    implements View.OnTouchListener
  {
    int touchMode = 0;
    float startAngle = 0.0F;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float startSpacing = 1.0F;
    float[] startCoords = null;
    float currentRotation = 0.0F;

    public boolean onTouch(View view, MotionEvent event)
    {
      // Every event goes first to each sticker's own onTouchEvent, whichever view was touched.
      int numStickers = MainActivity.this.stickers.size();
      if (numStickers > 0) {
        for (int i = 0; i < numStickers; i++)
          MainActivity.this.stickers.get(i).onTouchEvent(event);
        MainActivity.this.selectedIndex = (numStickers - 1);
      } else {
        MainActivity.this.selectedIndex = 0;
      }
      ImageView imageView = (ImageView)view;

      // touchMode is 0 for idle, 1 for a one-finger drag and 2 for a two-finger pinch and rotate.
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          // Saves the matrix and the touch point. Moves translate this saved state by the total
          // offset, so small per-event errors do not add up.
          MainActivity.this.savedMatrix.set(MainActivity.this.transformMatrix);
          this.startPoint.set(event.getX(), event.getY());

          this.touchMode = 1;
          this.startCoords = null;
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          // A second finger records the spacing, midpoint and angle, and switches to pinch mode.
          this.startSpacing = computeSpacing(event);

          MainActivity.this.savedMatrix.set(MainActivity.this.transformMatrix);
          computeMidpoint(this.midPoint, event);

          this.touchMode = 2;

          this.startCoords = new float[4];
          this.startCoords[0] = event.getX(0);
          this.startCoords[1] = event.getX(1);
          this.startCoords[2] = event.getY(0);
          this.startCoords[3] = event.getY(1);
          this.startAngle = computeAngle(event);
          break;
        case MotionEvent.ACTION_MOVE:
          // Example: a finger that moved from (100, 100) to (140, 90) shifts the saved matrix by
          // (40, -10).
          if (this.touchMode == 1) {
            MainActivity.this.transformMatrix.set(MainActivity.this.savedMatrix);
            MainActivity.this.transformMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
          }
          else if ((this.touchMode == 2) && (event.getPointerCount() == 2)) {
            float spacing = computeSpacing(event);

            MainActivity.this.transformMatrix.set(MainActivity.this.savedMatrix);
            // A spacing of 10 px or less skips scaling, so a near-zero distance can't give an
            // extreme ratio. Going from 200 px to 300 px scales by 1.5 about the starting
            // midpoint.
            if (spacing > 10.0F) {
                float scale = spacing / this.startSpacing;
                // scaleMode 0 scales both axes, 1 only the horizontal axis and 2 only the vertical
                // axis; any other value skips scaling but still rotates.
                if (MainActivity.scaleMode == 0) {
                  MainActivity.this.transformMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                } else if (MainActivity.scaleMode == 1) {
                  MainActivity.this.transformMatrix.postScale(scale, 1.0F, this.midPoint.x, this.midPoint.y);
                } else if (MainActivity.scaleMode == 2)
                  MainActivity.this.transformMatrix.postScale(1.0F, scale, this.midPoint.x, this.midPoint.y);
            }
            // Rotates by the change in finger angle about the view centre, not the finger
            // midpoint: going from 0 to 30 degrees rotates by 30.
            if (this.startCoords != null) {
              this.currentRotation = computeAngle(event);
              float rotationDelta = this.currentRotation - this.startAngle;
              MainActivity.this.transformMatrix.postRotate(rotationDelta, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
            }
          }

          break;
        case MotionEvent.ACTION_POINTER_UP:
         // Lifting one finger ends the gesture. The remaining finger moves nothing until a new
         // ACTION_DOWN.
         this.touchMode = 0;
          this.startCoords = null;
      }

      // Applied after every event, so an unhandled event reapplies the current matrix.
      imageView.setImageMatrix(MainActivity.this.transformMatrix);

      return true;
    }

    private float computeAngle(MotionEvent event)
    {
      // Angle of the line from the second pointer to the first, in degrees from -180 to 180.
      double deltaX = event.getX(0) - event.getX(1);
      double deltaY = event.getY(0) - event.getY(1);
      double radians = Math.atan2(deltaY, deltaX);
      return (float)Math.toDegrees(radians);
    }

    private float computeSpacing(MotionEvent event)
    {
      // Straight-line distance between the first two pointers.
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      return (float)Math.sqrt(x * x + y * y);
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
      // Midpoint of the first two pointers.
      float sumX = event.getX(0) + event.getX(1);
      float sumY = event.getY(0) + event.getY(1);
      point.set(sumX / 2.0F, sumY / 2.0F);
    }
  }
}
