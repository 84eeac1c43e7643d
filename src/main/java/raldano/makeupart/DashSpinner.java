/*
 * Draws a light-grey dashed ring and, over it, a blue dashed arc from the top whose sweep is 360
 * degrees times progress. setProgress stores the value and requests a redraw.
 */
package raldano.makeupart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A dashed ring that fills clockwise as a download's progress (0 to 1) rises. */
public class DashSpinner extends View {

    /** Who is told of the download that the spinner shows; the sticker picker overrides nothing of it. */
    public interface OnDownloadIntimationListener {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private OnDownloadIntimationListener listener;
    private float progress;

    public DashSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        // Dashes are 14 pixels long with 6-pixel gaps.
        paint.setPathEffect(new DashPathEffect(new float[]{14, 6}, 0));
    }

    public void setOnDownloadIntimationListener(OnDownloadIntimationListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 10-pixel inset keeps the 10-pixel-wide stroke, which is centred on the oval, inside
        // the view.
        ring.set(10, 10, getWidth() - 10, getHeight() - 10);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
        // -90 degrees starts at twelve o'clock. For example, progress 0.25 sweeps 90 degrees to
        // three o'clock. The value is not clamped.
        canvas.drawArc(ring, -90, 360 * progress, false, paint);
    }
}
