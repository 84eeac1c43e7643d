/*
 * An ImageView placed by its own matrix. Each gesture step rebuilds the matrix from a copy saved
 * at touch-down, so steps never compound. One finger translates by its offset from its start
 * point. Two fingers scale by their spacing ratio about their starting midpoint, on the axes
 * chosen by MainActivity.scaleMode, and rotate by the change in their angle. The view also carries
 * the adjust-bar levels, text and item indices kept for each sticker.
 */
package raldano.makeupart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A sticker on the editor's canvas: while enabled, one finger drags it and two fingers scale it
 * (both axes, horizontally or vertically by MainActivity.scaleMode) and turn it.
 */
public class TouchImageView extends ImageView {
    /**
     * Public, but changes show only after setImageMatrix.
     */
    public Matrix matrix = new Matrix();
    /** Set on stickers that take the adjust bar: items and paint layers. */
    public boolean adjustable;
    /** The adjust bar's levels kept for this sticker: colour factors, brightness offset, alpha. */
    public float redLevel = 1, greenLevel = 1, blueLevel = 1, brightness;
    public int opacity = 255;
    /** A text sticker's text and colour. */
    public String text;
    public int textColor;
    /** The item and the category it came from in the item list. */
    public int itemIndex, categoryIndex;
    /**
     * The matrix at the start of the current gesture or at the last moveTo; restoreMatrix returns
     * to it.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF(), mid = new PointF();
    /**
     * Starts at 1 so the scale ratio is finite before any two-finger touch.
     */
    private float startSpacing = 1, startAngle;
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch.
     */
    private int touchMode;

    public TouchImageView(Context context) {
        super(context);
        // MATRIX scale type lets setImageMatrix alone decide size and placement.
        setScaleType(ScaleType.MATRIX);
    }

    /** Puts the image's top-left corner at (x, y). */
    public void moveTo(float x, float y) {
        matrix.setTranslate(x, y);
        // Saving here lets restoreMatrix bring the sticker back to this spot.
        savedMatrix.set(matrix);
        setImageMatrix(matrix);
    }

    /** Mirrors the shown image left to right. */
    public void flip() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            Matrix mirror = new Matrix();
            mirror.preScale(-1, 1);
            // filter true smooths the copy. The view matrix is untouched, so the mirrored image
            // stays in place.
            setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mirror, true));
        }
    }

    /** Takes back the last gesture, or keeps the place it was put at. */
    public void restoreMatrix() {
        matrix.set(savedMatrix);
        setImageMatrix(matrix);
    }

    public void select() {
        bringToFront();
    }

    /** For a new image already drawn at the canvas's size and place. */
    public void refreshImage() {
        matrix.reset();
        savedMatrix.reset();
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled sticker does not consume touches, so they reach the views beneath.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                savedMatrix.set(matrix);
                startSpacing = spacing(event);
                startAngle = angle(event);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                touchMode = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starting from the saved matrix makes each move absolute relative to the
                // gesture's start.
                matrix.set(savedMatrix);
                if (touchMode == 1) {
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    float scale = spacing(event) / startSpacing;
                    int mode = MainActivity.scaleMode;
                    // scaleMode 0 scales both axes, 1 only x and 2 only y. For example, spacing
                    // 150 from a start of 100 in mode 1 scales x by 1.5 and leaves y alone.
                    matrix.postScale(mode == 0 || mode == 1 ? scale : 1, mode == 0 || mode == 2 ? scale : 1, mid.x, mid.y);
                    // For example, fingers turning from 10 to 40 degrees rotate the sticker 30
                    // degrees about the starting midpoint.
                    matrix.postRotate(angle(event) - startAngle, mid.x, mid.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
        }
        setImageMatrix(matrix);
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Direction from pointer 1 to pointer 0 in degrees, from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
