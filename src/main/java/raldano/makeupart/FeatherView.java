/*
 * Erases a mutable copy of a bitmap with soft circular dabs, then shows the result and a red brush
 * outline at the last touch. Each dab draws a circle with DST_OUT through a radial gradient, so it
 * removes alpha fully near the centre and less toward the edge. The radius and fade are read from
 * MainActivity's defaultProgress and defaultScale on every dab. Moves are filled with evenly
 * spaced dabs so strokes stay continuous. reset makes a fresh copy from the untouched original.
 */
package raldano.makeupart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The eraser: erases a copy of the sticker's bitmap under the finger with a soft brush. The brush
 * radius is defaultProgress percent of a quarter of the view's shorter side; its fade follows the
 * brush dialog's preview (CircleOverlayView), reaching further out as defaultScale falls.
 */
public class FeatherView extends View {

    private final Bitmap original;
    /**
     * Replaced on every reset; only this copy is ever drawn into.
     */
    private Bitmap erased;
    private Canvas erasedCanvas;
    private final int width, height;
    /** Draws the brush circle at the finger while on. */
    public boolean showBrush;
    private float brushX, brushY;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FeatherView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        this.original = bitmap;
        this.width = width;
        this.height = height;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // DST_OUT removes destination alpha in proportion to the source alpha, so opaque parts of
        // the gradient erase fully.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        brushPaint.setColor(0xFFFF0000);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3.0f);
        reset();
    }

    /** Brings back the sticker's pixels. */
    public void reset() {
        erased = original.copy(Bitmap.Config.ARGB_8888, true);
        erasedCanvas = new Canvas(erased);
        invalidate();
    }

    private float brushRadius() {
        // For example, a 400x600 view with defaultProgress 50 gives 400 / 4 * 0.5 = 50 pixels.
        return Math.min(width, height) / 4f * MainActivity.defaultProgress / 100f;
    }

    private void erase(float x, float y) {
        float radius = brushRadius();
        // The gradient radius grows as defaultScale falls. With radius 50, defaultScale 100 gives
        // 50, so erasing fades to nothing at the circle's edge. defaultScale 40 gives 50 + 60 * 50
        // / 150 = 70, so the edge falls at 50/70 of the gradient and still erases strongly.
        float fade = radius + (100.0f - MainActivity.defaultScale) * radius / 150.0f;
        if (fade <= 0) {
            // RadialGradient needs a positive radius, which a defaultProgress of 0 would not give.
            fade = 1;
        }
        // Erases fully out to half the gradient radius, about half strength at 0.8, and nothing at
        // the edge.
        erasePaint.setShader(new RadialGradient(x, y, fade, new int[]{0xFF000000, 0xFF000000, 0x80000000, 0},
                new float[]{0.0f, 0.5f, 0.8f, 1.0f}, Shader.TileMode.CLAMP));
        erasedCanvas.drawCircle(x, y, radius, erasePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                erase(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dabs a quarter of the radius apart along the move, so a fast finger leaves no gaps.
                float step = Math.max(1, brushRadius() / 4);
                // For example, a 25-pixel move with radius 50 (step 12.5) gives 2 dabs, at halfway
                // and at the end. A finger that did not move gives 0.
                int dabs = (int) Math.ceil(Math.hypot(x - brushX, y - brushY) / step);
                for (int i = 1; i <= dabs; i++) {
                    erase(brushX + (x - brushX) * i / dabs, brushY + (y - brushY) * i / dabs);
                }
                break;
            default:
                // Lift-off and other actions keep the brush outline where it last was.
                return true;
        }
        brushX = x;
        brushY = y;
        // The outline stays after the finger lifts, because nothing in this class turns it off.
        showBrush = true;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(erased, 0, 0, null);
        if (showBrush) {
            canvas.drawCircle(brushX, brushY, brushRadius(), brushPaint);
        }
    }
}
