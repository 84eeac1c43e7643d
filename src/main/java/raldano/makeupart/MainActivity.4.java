package raldano.makeupart;

import raldano.makeupart.discreteseekbar.DiscreteSeekBar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, Animation.AnimationListener {

    public static int NO_SELECTION = -1;
    public static int MAX_PROGRESS = 100;
    /**
     * editMode and actionCount are static, so their values are shared by all instances of the
     * activity and survive until the process ends.
     */
    static int editMode = 0;
    static int actionCount = 0;
    protected boolean inCropMode;
    protected int featherDialogState;
    private boolean hasLoaded, hasSavedState;
    protected boolean colorModeActive;
    private int selectedIndex;
    private Matrix inverseMatrix;
    private float redFactor, greenFactor, blueFactor;
    private float lastScale;
    private Bitmap lastBitmap;
    private Bitmap currentBitmap;
    private LinearLayout stickerPanel;
    private Animation hideAnimation, fadeInAnim, bounceAnimation, panelInAnim, fadeInAnimation2;
    private ImageView leftArrow;
    private BrushCanvas brushCanvas;
    private ArrayList<TouchImageView> stickers;
    /**
     * Back-navigation state. 0 means no tool panel is open, and the other values are handled one
     * by one in onBackPressed.
     */
    private int animState = 0;
    private Bitmap drawingCache;
    private RelativeLayout.LayoutParams canvasLayoutParams;
    protected FeatherView activeOverlay;
    private Matrix transformMatrix;
    private RelativeLayout faceLayer, maskLayer;
    private RelativeLayout chinLayer, jawLayer;
    private RelativeLayout cheekLayer;
    private DiscreteSeekBar alphaSeekBar;
    private DiscreteSeekBar brightnessSeekBar2;
    private DiscreteSeekBar redSeekBar;
    private DiscreteSeekBar greenSeekBar;
    private DiscreteSeekBar intensitySeekBar;
    private DiscreteSeekBar blueSeekBar;
    private ArrayList<String> editHistory;
    private RelativeLayout bottomPanel;
    private LinearLayout bottomLayout1;
    private LinearLayout bottomLayout2;
    private LinearLayout listPanel;
    private ImageView compareImage;
    private RelativeLayout effectContainer;
    private LinearLayout doneLayout;
    private LinearLayout colorPanel2;
    private LinearLayout contourBar;
    private LinearLayout filterPanel;
    private LinearLayout filterBar;
    private RelativeLayout effectPanel;
    private LinearLayout eyelidBar;
    private LinearLayout eraseLayout;
    private RelativeLayout canvasLayout;
    LinearLayout panelB, panelC;
    protected boolean brightnessActive;
    RelativeLayout editPanel, canvasContainer;
    LinearLayout bottomBar;
    private LinearLayout colorBar;
    final int minWidth;
    final int minHeight;
    final int canvasPadding;
    private Button undoButton, flipHorizontalButton, saveButton, contrastButton, blurButton, rotateButton2, brightButton, colorButton, brightnessButton, cropButton, filterButton, compareButton;
    private boolean isZoomed;

    // Removes every ImageView child except the two fixed overlay images, one at a time
    private void removeImageViews(ViewGroup viewGroup) {
        boolean hasCompleted = false;
        while (!hasCompleted) {
            int childCount = viewGroup.getChildCount();
            int i = 0;
            while (i < childCount) {
                View view = viewGroup.getChildAt(i);
                if (!(view instanceof ImageView) || view == this.leftArrow || view == this.compareImage) {
                    i++;
                } else {
                    viewGroup.removeView(view);
                    break;
                }
            }
            // Each removal shifts the remaining children down, so the scan restarts from index 0
            // after every removal. The loop ends only after a full pass that removes nothing,
            // which is when i reaches childCount.
            hasCompleted = i == childCount;
        }
    }

    private void loadSelectedLayer() {
        int size = this.stickers.size();

        // The newest sticker, at the end of the list, always becomes the selected one. With no
        // stickers, selectedIndex falls back to 0 and nothing else changes.
        if (0 < size) {
            selectedIndex = size - 1;

            TouchImageView save = stickers.get(selectedIndex);
            if (save.modified) {
                // Returns the bars to their neutral values: factor 1.0, alpha 255, and brightness
                // progress 50. The flag is then cleared, so this reset happens only once per zoom.
                if (isZoomed) {
                    redSeekBar.setProgress(128);
                    greenSeekBar.setProgress(128);
                    blueSeekBar.setProgress(128);
                    brightnessSeekBar2.setProgress(50);
                    alphaSeekBar.setProgress(255);
                    isZoomed = false;
                }

                if (hasSavedState) {
                    redFactor = save.redLevel;
                    greenFactor = save.greenLevel;
                    blueFactor = save.blueLevel;
                    lastScale = save.brightness;
                    int fillMode = save.fillMode;

                    alphaSeekBar.setProgress(fillMode);
                    float delta;
                    // The brightness bar stores the offset shifted by 64, so an offset of 10 gives
                    // progress 74. Any offset above 36 would push progress past MAX_PROGRESS
                    // (100), so it is pinned at 100.
                    if (lastScale > 36.0F) {
                        delta = 100.0F;
                        lastScale = 100.0F;
                    } else {
                        delta = lastScale + 64.0F;
                    }
                    brightnessSeekBar2.setProgress((int) delta);
                    redSeekBar.setProgress((int) (redFactor * 128));
                    greenSeekBar.setProgress((int) (greenFactor * 128));
                    blueSeekBar.setProgress((int) (blueFactor * 128));
                } else {
                    // This reverses the mapping used when restoring. Colour progress 128 means
                    // factor 1.0, and 192 gives 1.5. Brightness progress 64 means no offset. The
                    // values are then written back to the sticker so the next load restores them.
                    lastScale = brightnessSeekBar2.getProgress() - 64;
                    redFactor = redSeekBar.getProgress() / 128.0F;
                    greenFactor = greenSeekBar.getProgress() / 128.0F;
                    blueFactor = blueSeekBar.getProgress() / 128.0F;
                    int value = alphaSeekBar.getProgress();

                    save.redLevel = redFactor;
                    save.greenLevel = greenFactor;
                    save.blueLevel = blueFactor;
                    save.brightness = lastScale;
                    save.fillMode = value;
                }
                applyColorFilter();
            }
        } else selectedIndex = 0;
    }

    private void applyColorFilter() {

        // Draws into a mutable ARGB_8888 copy, so currentBitmap itself is never changed. Repeated
        // calls always start from the same source.
        lastBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(lastBitmap);

        // This is a 4x5 ColorMatrix. Each colour channel is multiplied by its factor and then
        // lastScale is added. Alpha passes through unchanged, because the alpha row is 0, 0, 0, 1,
        // 0.
        float[] mat = new float[]{
                redFactor, 0, 0, 0, lastScale,
                0, greenFactor, 0, 0, lastScale,
                0, 0, blueFactor, 0, lastScale,
                0, 0, 0, 1, 0
        };

        ColorMatrix colorScale = new ColorMatrix();
        colorScale.set(mat);
        paint.setColorFilter(new ColorMatrixColorFilter(mat));
        // alpha from the seek bar, used to mask the result with DST_IN
        int i = (alphaSeekBar.getProgress() << 24) & 0xff000000;

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(currentBitmap, new Matrix(), paint);
        canvas.drawColor(i, PorterDuff.Mode.DST_IN);
        // Writes to the sticker at selectedIndex, so callers must set that index to an existing
        // entry first.
        stickers.get(selectedIndex).setImageBitmap(lastBitmap);
        System.gc();
    }

    public class FontAdapter extends BaseAdapter {
        ArrayList<Typeface> typefaces = new ArrayList<>();

        public FontAdapter(Context context, ArrayList<Typeface> flist) {
            typefaces = flist;
        }

        @Override
        public int getCount() {
            return typefaces.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Typeface at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The holder, label text and typeface are set only when a new row is inflated. A
            // recycled view is returned as it is.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.text_type, parent, false);
                FontViewHolder holder = new FontViewHolder();
                holder.label = view.findViewById(R.id.textView1);
                holder.label.setText("ABC");
                holder.label.setTypeface(typefaces.get(position));
                view.setTag(holder);
            }

            return view;
        }

        class FontViewHolder {
            TextView label;
        }
    }

    /*
     * Image processing functions
     */
    public Bitmap flipBitmap(Bitmap bmp, int flipDirection) {

        Matrix matrix = new Matrix();

        if (flipDirection == 1)
            matrix.preScale(1.0f, -1.0f); //vertical flip
        else if (flipDirection == 2)
            matrix.preScale(-1.0f, 1.0f); //horizontal flip
        else return null;
        System.gc();
        // Filtering is on. The result is a new bitmap and bmp is left as it was.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /*
     * Work with views
     */

    private Bitmap captureCanvasBitmap() {

        // runOnUiThread runs the Runnable at once only when the caller is already on the UI
        // thread. From any other thread it is posted, and the return below gives whatever
        // drawingCache held before.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canvasLayout.setDrawingCacheEnabled(true);
                canvasLayout.buildDrawingCache();
                drawingCache = canvasLayout.getDrawingCache();
            }
        });
        // This returns the view's drawing cache object itself, not a copy.
        return drawingCache;
    }

    /*
     * Draws the view into a new bitmap of its measured size.
     **/
    public static Bitmap captureView(View v) {
        Bitmap screenshot = null;
        try {
            if (v != null) {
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

        if (animState == 0) {
            super.onBackPressed();
        } else if (animState == 1) {
            if (maskLayer.getVisibility() == View.VISIBLE) {
                maskLayer.startAnimation(hideAnimation);
                maskLayer.setVisibility(View.INVISIBLE);
            }
            animState = 0;
        } else if (animState == 2) {
            filterButton.setBackgroundColor(Color.TRANSPARENT);
            doneLayout.setVisibility(View.VISIBLE);
            try {
                // Backing out of state 2 discards the newest sticker. The selection then moves to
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
                if (this.filterBar.getVisibility() == View.VISIBLE) {
                    this.filterBar.startAnimation(bounceAnimation);
                    this.filterBar.setVisibility(View.INVISIBLE);
                }
                if (this.stickerPanel.getVisibility() == View.VISIBLE) {
                    this.stickerPanel.startAnimation(this.bounceAnimation);
                    this.stickerPanel.setVisibility(View.INVISIBLE);
                }
                if (this.colorBar.getVisibility() == View.VISIBLE) {
                    this.colorBar.startAnimation(bounceAnimation);
                    this.colorBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.bottomLayout1.startAnimation(panelInAnim);
            this.bottomLayout1.setVisibility(View.VISIBLE);
            this.bottomPanel.startAnimation(fadeInAnimation2);
            this.bottomPanel.setVisibility(View.INVISIBLE);
            this.bottomLayout2.startAnimation(bounceAnimation);
            this.bottomLayout2.setVisibility(View.INVISIBLE);
            cropButton.setClickable(true);
            cropButton.setAlpha((float) 1);
            // Save is enabled only when editHistory has at least one entry. Otherwise it is dimmed
            // to half alpha and made unclickable.
            if (editHistory.size() > 0) {
                saveButton.setAlpha(1);
                saveButton.setClickable(true);
            } else {
                saveButton.setAlpha(0.5f);
                saveButton.setClickable(false);
            }
            lastBitmap = null;
            animState = 0;
        } else if (animState == 3) {
            doneLayout.setVisibility(View.VISIBLE);
            hasLoaded = false;

            if (this.intensitySeekBar.getVisibility() == View.VISIBLE) {
                this.intensitySeekBar.startAnimation(this.bounceAnimation);
                this.intensitySeekBar.setVisibility(View.INVISIBLE);
            }

            effectContainer.removeAllViews();
            transformMatrix.reset();

            this.colorPanel2.startAnimation(this.bounceAnimation);
            this.colorPanel2.setVisibility(View.INVISIBLE);
            this.contourBar.startAnimation(this.bounceAnimation);
            this.contourBar.setVisibility(View.INVISIBLE);
            this.bottomLayout1.startAnimation(panelInAnim);
            this.bottomLayout1.setVisibility(View.VISIBLE);
            // Puts the stickers back onto the canvas. addView throws if a sticker still has a
            // parent, so each add is caught on its own and the rest of the stickers are still
            // added.
            int sCount = this.stickers.size();
            for (int i = 0; i < sCount; i++) {
                try {
                    this.canvasLayout.addView(this.stickers.get(i));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            undoButton.setClickable(true);
            filterButton.setClickable(true);
            cropButton.setClickable(true);
            undoButton.setAlpha(1);
            filterButton.setAlpha(1);
            cropButton.setAlpha(1);
            if (editHistory.size() <= 0) {
                saveButton.setClickable(false);
                saveButton.setAlpha(0.5f);
            } else {
                saveButton.setClickable(true);
                saveButton.setAlpha(1);
            }
            animState = 0;
        } else if (animState == 4) {
            editPanel.setVisibility(View.INVISIBLE);
            if (canvasContainer.getVisibility() == View.VISIBLE) {
                canvasContainer.startAnimation(bounceAnimation);
                canvasContainer.setVisibility(View.INVISIBLE);
            }
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.startAnimation(bounceAnimation);
                bottomBar.setVisibility(View.INVISIBLE);
            }
            if (panelB.getVisibility() == View.VISIBLE) {
                panelB.startAnimation(bounceAnimation);
                panelB.setVisibility(View.INVISIBLE);
            }
            if (panelC.getVisibility() == View.VISIBLE) {
                panelC.startAnimation(bounceAnimation);
                panelC.setVisibility(View.INVISIBLE);
            }

            cheekLayer.startAnimation(fadeInAnimation2);
            cheekLayer.setVisibility(View.INVISIBLE);

            this.eyelidBar.startAnimation(this.bounceAnimation);
            this.eyelidBar.setVisibility(View.INVISIBLE);
            this.bottomLayout1.startAnimation(panelInAnim);
            this.bottomLayout1.setVisibility(View.VISIBLE);
            this.doneLayout.setVisibility(View.VISIBLE);
            // editMode is static, so this value is shared by every instance of the activity.
            editMode = -1;
            try {
                // Same discard as state 2: the newest sticker is removed. The sticker that is then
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
            // Clearing this makes the next loadSelectedLayer read the seek bars into the sticker
            // instead of restoring the sticker's saved values.
            hasSavedState = false;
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
                saveButton.setAlpha(1);
                saveButton.setClickable(true);
            } else {
                saveButton.setAlpha(0.5f);
                saveButton.setClickable(false);
            }
            cropButton.setClickable(true);
            cropButton.setAlpha(1);
            lastBitmap = null;
            animState = 0;
        } else if (animState == 5) {
            this.listPanel.startAnimation(bounceAnimation);
            this.listPanel.setVisibility(View.INVISIBLE);
            this.bottomLayout2.startAnimation(panelInAnim);
            this.bottomLayout2.setVisibility(View.VISIBLE);
            this.bottomPanel.startAnimation(fadeInAnim);
            this.bottomPanel.setVisibility(View.VISIBLE);
            editMode = 0;
            int size = this.stickers.size();
            if (0 < size) {
                // Gives the top sticker inverseMatrix as its image matrix and redraws it before
                // returning to the main panel.
                this.stickers.get(size - 1).setImageMatrix(inverseMatrix);
                this.stickers.get(size - 1).invalidate();
                selectedIndex = size - 1;
            } else {
                selectedIndex = 0;
            }
            animState = 0;
        } else if (animState == 6) {
            // State 6 returns to state 2 rather than 0, so the next Back press runs the state 2
            // branch.
            animState = 2;
            try {
                // Removing the overlay and faceLayer is wrapped in try blocks, so Back still
                // restores the panels if either removal throws.
                faceLayer.removeView(activeOverlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int size = stickers.size();
            if (size > 0)
                selectedIndex = size - 1;
            else selectedIndex = 0;
            try {
                // Throws when the list is empty, because selectedIndex is then 0. The exception is
                // caught so the panels below are still restored.
                stickers.get(selectedIndex).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.eraseLayout.getVisibility() == View.VISIBLE) {
                this.eraseLayout.startAnimation(this.bounceAnimation);
                this.eraseLayout.setVisibility(View.INVISIBLE);
            }
            if (this.alphaSeekBar.getVisibility() == View.INVISIBLE) {
                this.alphaSeekBar.setVisibility(View.VISIBLE);
            }
            if (this.brightnessSeekBar2.getVisibility() == View.INVISIBLE)
                this.brightnessSeekBar2.setVisibility(View.VISIBLE);
            if (this.brightnessButton.getVisibility() == View.INVISIBLE)
                this.brightnessButton.setVisibility(View.VISIBLE);
            if (this.contrastButton.getVisibility() == View.INVISIBLE)
                this.contrastButton.setVisibility(View.VISIBLE);
            if (this.blueSeekBar.getVisibility() == View.INVISIBLE)
                this.blueSeekBar.setVisibility(View.VISIBLE);
            if (this.greenSeekBar.getVisibility() == View.INVISIBLE)
                this.greenSeekBar.setVisibility(View.VISIBLE);
            if (this.redSeekBar.getVisibility() == View.INVISIBLE)
                this.redSeekBar.setVisibility(View.VISIBLE);
            this.bottomPanel.startAnimation(fadeInAnim);
            this.bottomPanel.setVisibility(View.VISIBLE);
            this.bottomLayout2.startAnimation(panelInAnim);
            this.bottomLayout2.setVisibility(View.VISIBLE);
            try {
                this.canvasLayout.removeView(faceLayer);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else if (animState == 7) {
            this.doneLayout.setVisibility(View.VISIBLE);
            this.effectPanel.removeAllViews();
            brushCanvas = null;
            // strokes and points are static on BrushCanvas. Clearing them here drops brush data
            // for every BrushCanvas, not only the one released above.
            BrushCanvas.strokes.clear();
            BrushCanvas.points.clear();
            this.filterPanel.startAnimation(this.bounceAnimation);
            this.filterPanel.setVisibility(View.INVISIBLE);
            this.effectPanel.setVisibility(View.INVISIBLE);
            this.bottomLayout1.setVisibility(View.VISIBLE);
            this.bottomLayout1.startAnimation(this.panelInAnim);
            if (this.chinLayer.getVisibility() == View.VISIBLE) {
                this.chinLayer.startAnimation(bounceAnimation);
                this.chinLayer.setVisibility(View.INVISIBLE);
            }
            if (this.jawLayer.getVisibility() == View.VISIBLE) {
                this.jawLayer.startAnimation(this.bounceAnimation);
                this.jawLayer.setVisibility(View.INVISIBLE);
            }
            animState = 0;
        } else if (animState == 8) {
            animState = 0;
        } else if (animState == 11) {
            inCropMode = false;
            this.filterBar.startAnimation(bounceAnimation);
            this.filterBar.setVisibility(View.INVISIBLE);
            this.bottomPanel.startAnimation(fadeInAnim);
            this.bottomPanel.setVisibility(View.VISIBLE);

            try {
                // Resets the selected sticker to canvasLayoutParams. An out-of-range index is
                // caught and printed.
                this.stickers.get(selectedIndex).setLayoutParams(this.canvasLayoutParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            colorButton.setAlpha(1);
            colorButton.setClickable(true);
            brightButton.setAlpha(1);
            brightButton.setClickable(true);
            rotateButton2.setAlpha(1);
            rotateButton2.setClickable(true);
            blurButton.setAlpha(1);
            blurButton.setClickable(true);
            compareButton.setAlpha(1);
            compareButton.setClickable(true);
            animState = 2;
        } else if (animState == 9) {
            brightnessActive = false;
            this.stickerPanel.startAnimation(bounceAnimation);
            this.stickerPanel.setVisibility(View.INVISIBLE);
            this.bottomPanel.startAnimation(fadeInAnim);
            this.bottomPanel.setVisibility(View.VISIBLE);
            try {
                this.stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            flipHorizontalButton.setAlpha(1);
            flipHorizontalButton.setClickable(true);
            colorButton.setAlpha(1);
            colorButton.setClickable(true);
            rotateButton2.setAlpha(1);
            rotateButton2.setClickable(true);
            blurButton.setAlpha(1);
            blurButton.setClickable(true);
            compareButton.setAlpha(1);
            compareButton.setClickable(true);
            animState = 2;
        } else if (animState == 10) {
            colorModeActive = false;
            if (this.colorBar.getVisibility() == View.VISIBLE) {
                this.colorBar.startAnimation(bounceAnimation);
                this.colorBar.setVisibility(View.INVISIBLE);
            }
            this.bottomPanel.startAnimation(fadeInAnim);
            this.bottomPanel.setVisibility(View.VISIBLE);
            flipHorizontalButton.setAlpha(1);
            flipHorizontalButton.setClickable(true);
            brightButton.setAlpha(1);
            brightButton.setClickable(true);
            rotateButton2.setAlpha(1);
            rotateButton2.setClickable(true);
            blurButton.setAlpha(1);
            blurButton.setClickable(true);
            compareButton.setAlpha(1);
            compareButton.setClickable(true);
            animState = 2;
        } else if (animState == 12) {
            if (this.chinLayer.getVisibility() == View.VISIBLE) {
                this.chinLayer.startAnimation(bounceAnimation);
                this.chinLayer.setVisibility(View.INVISIBLE);
            }
            // Closing the chin or jaw sub-panel returns to state 7 rather than 0, so a second Back
            // press closes the parent panel.
            animState = 7;
        } else if (animState == 13) {
            if (this.jawLayer.getVisibility() == View.VISIBLE) {
                this.jawLayer.startAnimation(bounceAnimation);
                this.jawLayer.setVisibility(View.INVISIBLE);
            }
            animState = 7;
        }

        System.gc();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Reset before super.onResume, so the filter button never keeps a highlight from an
        // earlier visit.
        filterButton.setBackgroundColor(Color.TRANSPARENT);
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregisters this activity from the default SharedPreferences so the preference change
        // listener is not kept after the activity is destroyed.
        mp.unregisterOnSharedPreferenceChangeListener(this);

    }

}
