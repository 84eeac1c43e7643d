package raldano.makeupart;

import raldano.makeupart.discreteseekbar.DiscreteSeekBar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Animation.AnimationListener {

    /**
     * Each holder owns a freshly created Matrix, so entries kept in matrixHistory do not share one
     * instance unless a caller assigns one in.
     */
    class MatrixHolder {
        Matrix matrix = new Matrix();
    }

    protected static Button paintUndoButton, paintRedoButton, paintResetButton;
    public static int NO_SELECTION = -1, MAX_PROGRESS = 100;
    /**
     * Alpha on Android's 0–255 scale, so 255 starts the brush fully opaque.
     */
    public static int brushOpacity = 255;
    static int editMode = 0;
    /**
     * The three float buffers are allocated with the same length, so code that walks one by
     * another's index relies on their sizes staying equal.
     */
    protected static float[] pointsBuffer = new float[882], meshX = new float[882], meshY = new float[882];
    public static double defaultSize = 70;
    static int actionCount = 0;
    protected static float defaultScale = 50;
    protected static int defaultProgress = 50;
    protected boolean brightnessActive;
    AppInfo[] stickerLayers;
    Bundle launchExtras;
    ProgressBar loadingBar;
    int lastSelection;
    private ImageView compareImage;
    private ImageView leftArrow;
    private ArrayList<TouchImageView> stickers;
    private ArrayList<String> editHistory;
    private Bitmap drawingCache;
    private ArrayList<MatrixHolder> matrixHistory;
    private MeshWarpView editorHelper;
    private LinearLayout stickerPanel;
    private RelativeLayout canvasLayout;
    private RelativeLayout bottomPanel;
    private RelativeLayout colorPanel;
    private LinearLayout bottomLayout1;
    private LinearLayout bottomLayout2;
    private int panelWidth;
    private int panelHeight;
    private int canvasWidth;
    private int canvasHeight;
    private int bottomBarHeight;
    private int optionsHeight;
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
    LinearLayout panelB;
    LinearLayout panelC;
    LinearLayout bottomBar;
    RelativeLayout canvasContainer;
    RelativeLayout editPanel;
    DiscreteSeekBar brightnessSeekBar;
    DiscreteSeekBar contrastSeekBar;
    DiscreteSeekBar saturationSeekBar;
    private Animation fadeInAnim;
    private Animation fadeInAnimation;
    private Animation fadeInAnimation2;
    private LinearLayout colorBar;
    private Button blurButton, brightButton, filterButton, contrastButton, brightnessButton;
    private RelativeLayout effectPanel;
    private LinearLayout filterBar;
    private Button rotateButton2, horizontalButton, lipButton, equalButton;
    private LinearLayout listPanel;
    private Button cheekButton;
    private LinearLayout colorPanel2;
    private DiscreteSeekBar brightnessSeekBar2;
    private Button glossButton;
    private Button powderButton, blushButton;
    private Button browButton, intensityButton, alphaButton, hairButton, addButton, faceButton;
    private Button saveButton;
    private Button compareButton;
    private Bitmap currentBitmap;
    private RelativeLayout.LayoutParams canvasParams;
    private RelativeLayout.LayoutParams canvasLayoutParams;
    private RelativeLayout.LayoutParams browParams;
    private RelativeLayout.LayoutParams blushParams;
    private int activeLayerIndex;
    private DiscreteSeekBar redSeekBar, greenSeekBar, blueSeekBar, intensitySeekBar;
    private float redFactor, greenFactor, blueFactor;
    private RelativeLayout.LayoutParams fullLayoutParams;
    private Animation panelInAnim;
    private Animation bounceAnimation;
    private List<ResolveInfo> shareTargets;
    private TextView loadingText;
    private LinearLayout contourBar;
    private DiscreteSeekBar alphaSeekBar;
    private RelativeLayout cheekLayer;
    private LinearLayout eyelidBar;
    private RelativeLayout jawLayer;
    private LinearLayout eraseLayout;
    private BrushCanvas brushCanvas;
    private LinearLayout doneLayout;
    private RelativeLayout chinLayer;
    private LinearLayout colorPanel3;
    private DiscreteSeekBar noseSeekBar;
    private RelativeLayout faceLayer;
    private RelativeLayout maskLayer;
    private int cropLeft, cropTop;
    private SharedPreferences preferences;
    private ClassicView classicView;
    private Bitmap savedBitmap;
    private Animation rightInAnimation;
    private Button helpButton;
    private boolean isProcessing;
    private Animation pulseAnimation;
    private RelativeLayout effectContainer;
    protected boolean colorSeekBarsVisible;
    protected int eraserCount;
    protected RelativeLayout.LayoutParams layoutParams;
    protected int featherDialogState;
    protected FeatherView activeOverlay;
    protected int currentIndex;
    protected CanvasView canvasView;
    protected boolean colorModeActive;
    private int animState = 0;
    final int codeOne = 1;
    final int codeTwo = 2;
    final int codeThree = 3;
    final int codeFour = 4;
    protected final int codeFive = 5;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int codeNine = 9;
    private final int codeTen = 10;
    private final int codeEleven = 11;
    private final int codeTwelve = 12;
    private final int codeThirteen = 13;
    private boolean hasLoaded = false;
    private Bitmap lastBitmap = null, backupBitmap = null;
    /**
     * Three separate Matrix objects are created so these fields start out unaliased; changing one
     * does not move the others.
     */
    private Matrix transformMatrix = new Matrix(), savedMatrix = new Matrix(), drawMatrix = new Matrix();
    /**
     * Starts equal to defaultScale, so the first comparison against the default sees no change.
     */
    private float lastScale = 50;
    private boolean hasSavedState = false;
    private int selectedIndex = 0;
    private boolean isZoomed = false;
    protected boolean isReady = true;
    private Matrix inverseMatrix = new Matrix();
    private boolean needsSnapshot = true;
    protected boolean eraserHintShown = false;
    protected boolean inCropMode = false;
    private boolean animating = false;
    private int listRequestCode = 777;
    private ArrayList<String> assetFolders = new ArrayList<>();
    ArrayList<Bitmap> eyelashBitmaps = new ArrayList<>();
    ArrayList<Bitmap> eyeBitmaps = new ArrayList<>();
    ArrayList<Bitmap> browBitmaps = new ArrayList<>();
    ArrayList<Bitmap> blushBitmaps = new ArrayList<>();
    ArrayList<Bitmap> mouthBitmaps = new ArrayList<>();
    ArrayList<Bitmap> glossBitmaps = new ArrayList<>();
    ArrayList<Bitmap> earBitmaps = new ArrayList<>();
    ArrayList<Bitmap> contourBitmaps = new ArrayList<>();
    ArrayList<Bitmap> eyebrowBitmaps = new ArrayList<>();
    ArrayList<Bitmap> lipBitmaps = new ArrayList<>();
    ArrayList<Bitmap> cheekBitmaps = new ArrayList<>();
    ArrayList<Bitmap> jawBitmaps = new ArrayList<>();
    ArrayList<Bitmap> chinBitmaps = new ArrayList<>();
    ArrayList<Bitmap> capBitmaps = new ArrayList<>();
    /**
     * -1 here is the same value as NO_SELECTION, meaning no filter is chosen at start.
     */
    int selectedFilter = -1;
    int colorIndex = 0;
    int selectedTint = 0;
    private int cropRatio = 1;
    private int effectIndex = 0;
    private float scaleFactor = 1.0F;
    ArrayList<Typeface> typefaces = new ArrayList<>();

    // Returns the rotation in degrees stored in the image's EXIF orientation tag.
    public int getExifRotation(Context context, Uri selectedImage, String path) {
        // Any failure, from a bad path to an unreadable file, ends in a return of 0, so callers
        // cannot tell "no rotation" from "could not read".
        try {
            // Observers of selectedImage are notified before the file is read, so this happens
            // even when the EXIF read below fails and 0 is returned.
            context.getContentResolver().notifyChange(selectedImage, null);
            File file = new File(path);
            // The tag is read from the file path, not from the Uri, so path must name a readable
            // local file; a null path throws here and falls through to the 0 result.
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // An image with no orientation tag is treated as normal and gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations, plus any undefined value, also land here
                // and yield 0, so mirroring in the EXIF tag is ignored and only pure rotations are
                // reported.
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, since every switch branch returns.
        return 0;
    }

}
