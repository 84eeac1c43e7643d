/*
 * An ImageView that draws its content through an extra matrix, letting the user pan with one
 * finger and pinch-zoom with two once a bitmap is set. The scale detector sees every event first.
 * The action switch then tracks the last finger position, so each move translates by the change
 * since the previous event. A long press shows FramesActivity1's confirmDeleteDialog when hasImage
 * is set, so the view must live in that activity. resetImage clears the pan and zoom.
 */
package raldano.makeupart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The photo slot of FramesActivity1. While it holds a photo (editable), one finger moves the photo
 * and two zoom it, inside the slot; a long press asks FramesActivity1's delete question.
 */
public class MyImageView extends ImageView {
    /**
     * Only read in this class: it decides whether a long press shows the dialog and counts as
     * handled.
     */
    boolean hasImage;
    boolean editable;
    /**
     * Applied in onDraw on top of the ImageView's own drawing, so it moves whatever the image
     * matrix already placed.
     */
    private final Matrix moveMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' midpoint by the change since the last event, so
                // successive calls compound into the total zoom.
                moveMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (hasImage) {
                    ((FramesActivity1) getContext()).confirmDeleteDialog.show();
                }
                // Without an image the press is reported as unhandled.
                return hasImage;
            }
        });
    }

    /** A new photo can be moved and zoomed. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        editable = true;
    }

    /** Drops the move and zoom. */
    public void resetImage() {
        // Does not invalidate, so the cleared pan and zoom show on the next draw.
        moveMatrix.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editable) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Only a single pointer pans; with two fingers down, moves are left to the
                    // scale detector.
                    if (event.getPointerCount() == 1) {
                        moveMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        invalidate();
                    }
                    // falls through to keep the finger's place
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a finger lifts, the remaining finger's position becomes the reference
                    // so the next pan does not jump. If index 0 lifts, index 1 is used, and
                    // otherwise index 0.
                    int other = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                    break;
            }
        }
        // Passes every event on to ImageView so long presses are still detected.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(moveMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
