/*
 * Records finger strokes as path-and-paint pairs in static lists and draws them in list order,
 * both on screen and onto a fresh bitmap. A touch-down starts a stroke whose Paint is built from
 * MainActivity's current colour, opacity and size. It also clears the redo list and updates the
 * undo, reset and redo buttons. Later moves extend that stroke with smoothed curves. undo and redo
 * move the last stroke between the two lists, so what is drawn is always exactly the contents of
 * paths.
 */
package raldano.makeupart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The paint layer: finger strokes in MainActivity's paintColor, brushSize and brushOpacity, each
 * stroke keeping its own paint. The strokes are static, so MainActivity's undo, redo and reset
 * work on them directly.
 */
public class BrushCanvas extends View {

    /**
     * Each stroke's Paint is fixed at touch-down, so changing the brush later leaves strokes
     * already drawn unchanged.
     */
    public static ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();
    /**
     * Emptied on every new stroke, so redo only brings back strokes undone since the last drawing.
     */
    public static ArrayList<Pair<Path, Paint>> undonePaths = new ArrayList<>();
    private Path path;
    private float lastX, lastY;

    public BrushCanvas(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public static void undo() {
        // An empty list makes this do nothing; neither undo nor redo invalidates the view, so the
        // change shows on the next draw.
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
        }
    }

    public static void redo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
        }
    }

    /** The strokes drawn on a transparent bitmap of the given size. */
    public Bitmap getBitmap(int width, int height) {
        // ARGB_8888 leaves unpainted pixels transparent, so the returned layer holds only the
        // strokes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return bitmap;
    }

    private static void drawStrokes(Canvas canvas) {
        for (Pair<Path, Paint> stroke : paths) {
            canvas.drawPath(stroke.first, stroke.second);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(MainActivity.paintColor);
                paint.setAlpha(MainActivity.brushOpacity);
                paint.setStrokeWidth(MainActivity.brushSize);
                path = new Path();
                path.moveTo(x, y);
                // A dot shows even when the finger does not move.
                path.lineTo(x, y);
                paths.add(new Pair<>(path, paint));
                undonePaths.clear();
                // A new stroke makes undo and reset usable and redo unusable, matching the
                // just-cleared redo list.
                MainActivity.paintUndoButton.setAlpha(1.0f);
                MainActivity.paintUndoButton.setClickable(true);
                MainActivity.paintResetButton.setAlpha(1.0f);
                MainActivity.paintResetButton.setClickable(true);
                MainActivity.paintRedoButton.setAlpha(0.5f);
                MainActivity.paintRedoButton.setClickable(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint between it and the new one.
                // For example, last (0,0) and new (10,20) give control (0,0) ending at (5,10),
                // which smooths jagged touch samples.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Moves stop at midpoints, so lift-off draws the last straight piece to the real
                // end point.
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel, keep the last point as it was and skip the
                // redraw.
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
