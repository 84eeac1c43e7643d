package raldano.makeupart;

import raldano.makeupart.discreteseekbar.DiscreteSeekBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class MainActivity extends Activity implements android.content.SharedPreferences.OnSharedPreferenceChangeListener,
                                                      android.view.animation.Animation.AnimationListener {

    public static int NO_SELECTION = -1;
    public static int MAX_PROGRESS = 100;

    /**
     * 255 is the largest 8-bit alpha value, so the brush starts fully opaque.
     */
    public static int brushOpacity = 255;

    /**
     * Static fields like this one outlive a recreated activity within the same process and are
     * shared by every instance.
     */
    static int editMode = 0;

	protected static float[] meshX = new float[882];
	protected static float[] meshY = new float[882];

    static int actionCount = 0;

	protected static float defaultScale = 50.0f;

    private RelativeLayout cheekLayer;
    private Button rotateButton;
    private Button rotateButton2;
    private Button saveButton;
    private Button flipHorizontalButton;
    private Button compareButton;
    private Button blurButton;
    private Button brightButton;

    private ImageView leftArrow;
    private ImageView compareImage;

    private RelativeLayout bottomPanel;
    private LinearLayout doneLayout, eyelidBar;
    private LinearLayout bottomLayout1, bottomLayout2;
    private RelativeLayout canvasLayout;
    private ArrayList<TouchImageView> stickers;
    private Bitmap currentBitmap, backupBitmap;
    private RelativeLayout.LayoutParams canvasLayoutParams;

    private ClassicView classicView;
    private boolean hasSavedState;
    private ArrayList<String> assetFolders;

    private Animation fadeInAnim, panelInAnim, bounceAnimation;

    private int animState = 0;

    final int minWidth;
    final int minHeight;
    final int canvasPadding;

    private int canvasHeight;
    private int optionsHeight;
    protected final int codeFive;

    ArrayList<Bitmap> eyelashBitmaps, eyeBitmaps, mouthBitmaps, glossBitmaps, earBitmaps, contourBitmaps;
    ArrayList<Bitmap> browBitmaps, blushBitmaps, eyebrowBitmaps;

    ArrayList<Bitmap> shadowBitmaps, cheekBitmaps, jawBitmaps, chinBitmaps, capBitmaps;

    RelativeLayout editPanel;
    DiscreteSeekBar brightnessSeekBar;

	int selectedFilter, colorIndex, selectedTint;

    Typeface appFont;

    private int cropLeft, cropTop;
    private boolean isZoomed;

	private int selectedIndex;
	private boolean needsSnapshot;
    private int opacityLevel;
	private int cropRatio;
    private float scaleFactor;
	private boolean animating;

    /**
     * Each holder starts with a new Matrix, which is the identity transform.
     */
    class MatrixHolder {
        Matrix matrix;
        MatrixHolder() {
            matrix = new Matrix();
        }
    }

    /**
     * The first argument is cropTop, not cropLeft. The order is the reverse of the field order.
     */
    private void startAddingLayer(int cropTop, int cropLeft) {
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        // ignore further requests while a layer is being added
        if (!animating) {
            animating = true;
            addLayer();
            animState = 2;
        }
    }

    private void addLayer() {
        editMode = 0;
        isZoomed = true;

        TouchImageView sticker = new TouchImageView(getApplicationContext());
        sticker.setImageBitmap(currentBitmap);
        sticker.setEnabled(true);
        sticker.setLayoutParams(canvasLayoutParams);
        sticker.modified = true;
        // The sticker takes cropTop as its position and cropLeft as its zoom level.
        sticker.position = cropTop;
        sticker.zoomLevel = cropLeft;
        // A freshly created view has not been laid out, so getWidth and getHeight give 0 here. The
        // top-left corner goes to the centre of the area above the options. For example,
        // canvasHeight 1200 and optionsHeight 200 put y at 500.
        sticker.moveTo(canvasLayout.getWidth()/2 - sticker.getWidth()/2,
                        (canvasHeight - optionsHeight)/2 - sticker.getHeight()/2);
        int stickersCount = stickers.size();
        if (stickersCount > 0) {
            // Only the new sticker stays enabled, so earlier layers stop reacting to touches.
            for (int i = 0; i < stickersCount; i++) {
                stickers.get(i).setEnabled(false);
            }
            // The index is taken from the count before the new sticker is appended. With 2
            // stickers it becomes 1 while the new one lands at 2. With none it becomes 0, which is
            // the new sticker.
            selectedIndex = stickersCount - 1;
        }
        else
            selectedIndex = 0;

        canvasLayout.addView(sticker);
        stickers.add(sticker);
        loadSelectedLayer();
        leftArrow.setOnTouchListener(null);
        compareImage.setOnTouchListener(null);

        // The backup is taken once, after the new sticker has been added to the canvas, and only
        // while needsSnapshot is set.
        if (needsSnapshot) {
            backupBitmap = captureView(canvasLayout);
            needsSnapshot = false;
        }

        // Re-enables the editing buttons once a layer exists: full alpha plus clickable.
        brightButton.setAlpha(1.0f);
        brightButton.setClickable(true);
        rotateButton.setAlpha(1.0f);
        rotateButton.setClickable(true);
        rotateButton2.setAlpha(1.0f);
        rotateButton2.setClickable(true);
        blurButton.setAlpha(1.0f);
        blurButton.setClickable(true);
        compareButton.setAlpha(1.0f);
        compareButton.setClickable(true);
        flipHorizontalButton.setAlpha(1.0f);
        flipHorizontalButton.setClickable(true);

        // The second bottom bar slides in while the first bounces out and is hidden.
        bottomLayout2.startAnimation(panelInAnim);
        bottomLayout2.setVisibility(View.VISIBLE);
        bottomLayout1.startAnimation(bounceAnimation);
        bottomLayout1.setVisibility(View.INVISIBLE);
        bottomPanel.startAnimation(fadeInAnim);
        bottomPanel.setVisibility(View.VISIBLE);
        saveButton.setAlpha(1.0f);
        saveButton.setClickable(true);
        animating = false;
        doneLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        editMode = 0;
        isZoomed = true;

        TouchImageView sticker = new TouchImageView(getApplicationContext());
        sticker.setImageBitmap(currentBitmap);
        sticker.setEnabled(true);
        sticker.setLayoutParams(canvasLayoutParams);
        sticker.modified = true;
        sticker.position = cropTop;
        sticker.zoomLevel = cropLeft;
        sticker.moveTo(canvasLayout.getWidth()/2 - sticker.getWidth()/2,
                        (canvasHeight - optionsHeight)/2 - sticker.getHeight()/2);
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
        leftArrow.setOnTouchListener(null);
        compareImage.setOnTouchListener(null);

        if (needsSnapshot) {
            backupBitmap = captureView(canvasLayout);
            needsSnapshot = false;
        }

        brightButton.setAlpha(1.0f);
        brightButton.setClickable(true);
        rotateButton.setAlpha(1.0f);
        rotateButton.setClickable(true);
        rotateButton2.setAlpha(1.0f);
        rotateButton2.setClickable(true);
        blurButton.setAlpha(1.0f);
        blurButton.setClickable(true);
        compareButton.setAlpha(1.0f);
        compareButton.setClickable(true);
        flipHorizontalButton.setAlpha(1.0f);
        flipHorizontalButton.setClickable(true);

        bottomLayout2.startAnimation(panelInAnim);
        bottomLayout2.setVisibility(View.VISIBLE);
        bottomLayout1.startAnimation(bounceAnimation);
        bottomLayout1.setVisibility(View.INVISIBLE);
        bottomPanel.startAnimation(fadeInAnim);
        bottomPanel.setVisibility(View.VISIBLE);
        saveButton.setAlpha(1.0f);
        saveButton.setClickable(true);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        animating = false;
        doneLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    private ArrayList<Bitmap> loadBitmaps(ArrayList<Bitmap> bitmaps, String folderPath)
    {
        // The folder path is appended to the storage root as a plain string, so it needs its own
        // leading separator.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + folderPath);
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The suffix match is case-sensitive, so names ending in ".JPG" or ".PNG" are not
                // picked up.
                return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            }
        });

        // listFiles returns null when the folder is missing or not a directory. The list then
        // gains only the placeholder.
        if (files != null && files.length > 0) {
            for (File file : files)
                bitmaps.add(decodeFile(file));
        }
        // the last entry of every list is the download placeholder
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.download_pic));
        return bitmaps;
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it.
     */
    private Bitmap decodeFile(File f){
        Bitmap b = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return b;
    }

    private void loadEyeMakeups(int lastIndex)
    {
        eyeBitmaps = new ArrayList<Bitmap>();
        // Loads the bundled resources prefix_1 to prefix_7, then the images on storage, then the
        // placeholder. Every loader below follows the same layout.
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("eyemakeup_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            eyeBitmaps.add(bitmap);
        }

        // Each loader reads a fixed slot of assetFolders, from 0 here to 13 in loadSpecs. The list
        // must therefore hold at least 14 entries.
        eyeBitmaps = loadBitmaps(eyeBitmaps, assetFolders.get(0));

        // Selecting the trailing placeholder leaves currentBitmap as it was. Any other index
        // replaces it. An index below 0 or at or above size() throws IndexOutOfBoundsException.
        if (eyeBitmaps.size() - 1 != lastIndex) {
            currentBitmap = eyeBitmaps.get(lastIndex);
        }
    }

    private void loadCaps(int lastIndex)
    {
        capBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("caps_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            capBitmaps.add(bitmap);
        }

        capBitmaps = loadBitmaps(capBitmaps, assetFolders.get(1));

        if (capBitmaps.size() - 1 != lastIndex) {
            currentBitmap = capBitmaps.get(lastIndex);
        }
    }

    private void loadEars(int lastIndex)
    {
        earBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("ear_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            earBitmaps.add(bitmap);
        }

        earBitmaps = loadBitmaps(earBitmaps, assetFolders.get(2));

        if (earBitmaps.size() - 1 != lastIndex) {
            currentBitmap = earBitmaps.get(lastIndex);
        }
    }

    private void loadEyes(int lastIndex)
    {
        browBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("eye_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            browBitmaps.add(bitmap);
        }
        browBitmaps = loadBitmaps(browBitmaps, assetFolders.get(3));
        if (browBitmaps.size() - 1 != lastIndex) {
            currentBitmap = browBitmaps.get(lastIndex);
        }
    }

    private void loadFaces(int lastIndex)
    {
        cheekBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("face_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            cheekBitmaps.add(bitmap);
        }
        cheekBitmaps = loadBitmaps(cheekBitmaps, assetFolders.get(4));
        if (cheekBitmaps.size() - 1 != lastIndex) {
            currentBitmap = cheekBitmaps.get(lastIndex);
        }
    }

    private void loadHairs(int lastIndex)
    {
        blushBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("hair_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            blushBitmaps.add(bitmap);
        }
        blushBitmaps = loadBitmaps(blushBitmaps, assetFolders.get(5));
        if (blushBitmaps.size() - 1 != lastIndex) {
            currentBitmap = blushBitmaps.get(lastIndex);
        }
    }

    private void loadEyelashes(int lastIndex)
    {
        eyelashBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("eyelashes_" + i, "drawable", getPackageName()));

            // Null drawables are skipped here, so this list can hold fewer than 7 bundled entries.
            // Later indices, including the placeholder's, shift down by the number skipped.
            if (d != null) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                eyelashBitmaps.add(bitmap);
            }
        }
        eyelashBitmaps = loadBitmaps(eyelashBitmaps, assetFolders.get(6));
        if (eyelashBitmaps.size() - 1 != lastIndex) {
            currentBitmap = eyelashBitmaps.get(lastIndex);
        }
    }

    private void loadEyebrows(int lastIndex)
    {
        eyebrowBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("eyebrow_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            eyebrowBitmaps.add(bitmap);
        }

        eyebrowBitmaps = loadBitmaps(eyebrowBitmaps, assetFolders.get(7));
        if (eyebrowBitmaps.size() - 1 != lastIndex) {
            currentBitmap = eyebrowBitmaps.get(lastIndex);
        }
    }

    private void loadMasks(int lastIndex)
    {
        jawBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("mask_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            jawBitmaps.add(bitmap);
        }
        jawBitmaps = loadBitmaps(jawBitmaps, assetFolders.get(8));
        if (jawBitmaps.size() - 1 != lastIndex) {
            currentBitmap = jawBitmaps.get(lastIndex);
        }
    }

    private void loadMouths(int lastIndex)
    {
        mouthBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("mouth_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            mouthBitmaps.add(bitmap);
        }

        mouthBitmaps = loadBitmaps(mouthBitmaps, assetFolders.get(9));
        if (mouthBitmaps.size() - 1 != lastIndex) {
            currentBitmap = mouthBitmaps.get(lastIndex);
        }
    }

    private void loadJewelry(int lastIndex)
    {
        glossBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("jewlery_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            glossBitmaps.add(bitmap);
        }
        glossBitmaps = loadBitmaps(glossBitmaps, assetFolders.get(10));
        if (glossBitmaps.size() - 1 != lastIndex) {
            currentBitmap = glossBitmaps.get(lastIndex);
        }
    }

    private void loadLenses(int lastIndex)
    {
        contourBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("lens_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            contourBitmaps.add(bitmap);
        }
        contourBitmaps = loadBitmaps(contourBitmaps, assetFolders.get(11));
        if (contourBitmaps.size() - 1 != lastIndex) {
            currentBitmap = contourBitmaps.get(lastIndex);
        }
    }

    private void loadShadows(int lastIndex)
    {
        shadowBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("shadow_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            shadowBitmaps.add(bitmap);
        }

        shadowBitmaps = loadBitmaps(shadowBitmaps, assetFolders.get(12));
        if (shadowBitmaps.size() - 1 != lastIndex) {
            currentBitmap = shadowBitmaps.get(lastIndex);
        }
    }

    private void loadSpecs(int lastIndex)
    {
        chinBitmaps = new ArrayList<Bitmap>();
        for (int i = 1; i < 8; i++) {
            Drawable d = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("specs_" + i, "drawable", getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            chinBitmaps.add(bitmap);
        }

        chinBitmaps = loadBitmaps(chinBitmaps, assetFolders.get(13));
        if (chinBitmaps.size() - 1 != lastIndex) {
            currentBitmap = chinBitmaps.get(lastIndex);
        }
    }

    public void resetToDefaults()
    {
        selectedFilter = -1;
        colorIndex = 0;
        selectedTint = 0;
        opacityLevel = 0;
        cropRatio = 1;
        scaleFactor = 1.0f;

        // The count is read before any change, so with 3 stickers the selection becomes 2.
        int count = stickers.size();
        // The selection is moved to the last sticker only when a saved state exists. Otherwise the
        // previous index is kept.
        if (hasSavedState) {
            if (count > 0)
                selectedIndex = count - 1;
            else
                selectedIndex = 0;
        }

        // This overwrites the value of 1 set above, so the crop ratio always starts from the seek
        // bar's current progress.
        cropRatio = brightnessSeekBar.getProgress();

        doneLayout.setVisibility(View.INVISIBLE);

        bottomLayout1.startAnimation(bounceAnimation);
        bottomLayout1.setVisibility(View.INVISIBLE);
        editPanel.setVisibility(View.VISIBLE);

        eyelidBar.startAnimation(panelInAnim);
        eyelidBar.setVisibility(View.VISIBLE);
        cheekLayer.startAnimation(fadeInAnim);
        cheekLayer.setVisibility(View.VISIBLE);

        showTextDialog();
    }

    private void refreshView() {
        // Nothing is redrawn until a view exists and text has been entered, so style changes made
        // earlier only take effect on the next refresh.
        if (classicView != null && classicView.text != null) {
            classicView.applyTextStyle(classicView.text, appFont, selectedFilter,
                    selectedTint, colorIndex, cropRatio, opacityLevel, scaleFactor);
            classicView.invalidate();
        }
    }

    private void showTextDialog() {
        final Dialog dialog = new Dialog(this);
        // A window feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edittext, null));
        // The width is set only when attributes exist, but the height below is set
        // unconditionally.
        if (dialog.getWindow().getAttributes() != null) {
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        // The animation style is set before show(), so it applies to this dialog's entry and exit.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeft;
        dialog.setCanceledOnTouchOutside(true);
        final EditText editText = (EditText) dialog.findViewById(R.id.edittext);
        ImageButton accept = (ImageButton) dialog.findViewById(R.id.ok);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.close);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, and then the typed text replaces the view's text
                // and is redrawn with the current style. Cancelling, or touching outside the
                // dialog, leaves the text unchanged.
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
        // Without text, the font choice is dropped and appFont keeps its old value.
        if (classicView != null && classicView.text != null) {
            switch (choice) {
                case 0:
                    // createFromAsset throws if the named asset is absent, so these names must
                    // match the files under assets/fonts exactly.
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/Adler.ttf");
                    break;
                case 1:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/BLKCHCRY.TTF");
                    break;
                case 2:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/earwig factory rg.ttf");
                    break;
                case 3:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/good times rg.ttf");
                    break;
                case 4:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/HOMOARAK.TTF");
                    break;
                case 5:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/MetalMacabre.ttf");
                    break;
                case 6:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/njnaruto.ttf");
                    break;
                case 7:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/Precious.ttf");
                    break;
                case 8:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/Quikhand.ttf");
                    break;
                case 9:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/SCRIPALT.ttf");
                    break;
                case 10:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/SCRIPTIN.ttf");
                    break;
                case 11:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg it.ttf");
                    break;
                case 12:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg.ttf");
                    break;
                case 13:
                    appFont = Typeface.createFromAsset(getAssets(), "fonts/still time.ttf");
                    break;
                // A choice outside 0 to 13 keeps the current font but still redraws.
                default:
                    break;
            }
            refreshView();
        }
    }

}
