/*
 * Draws one string at size 100, centred in both directions, with a shadowed fill paint and a
 * stroke-only border paint on top. applyTextStyle sets the text, typeface, colours, border width,
 * shadow offset and overall transparency. It does not request a redraw itself. Nothing is drawn
 * while text is null.
 */
package raldano.makeupart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/** The text editor's view: draws the entered text centred, filled, shadowed and bordered. */
public class ClassicView extends View {

    /** Null until text is entered. */
    public String text;
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();

    public ClassicView(Context context) {
        this(context, null);
    }

    public ClassicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints share size and centre alignment, so the outline lines up exactly over the
        // fill.
        for (Paint paint : new Paint[]{fillPaint, borderPaint}) {
            paint.setAntiAlias(true);
            paint.setTextSize(100);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Sets the text and its style; alpha is 0 to 1. */
    public void applyTextStyle(String text, Typeface typeface, int color, int shadowColor, int borderColor,
                               int borderWidth, int shadowOffset, float alpha) {
        this.text = text;
        fillPaint.setTypeface(typeface);
        borderPaint.setTypeface(typeface);
        fillPaint.setColor(color);
        fillPaint.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // Scales each colour's own alpha. For example, alpha 200 with alpha 0.5 gives 100. It must
        // come after setColor, which sets alpha from the colour.
        fillPaint.setAlpha((int) (Color.alpha(color) * alpha));
        borderPaint.setAlpha((int) (Color.alpha(borderColor) * alpha));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }
        float x = getWidth() / 2f;
        // Puts the glyphs' vertical middle at the view's centre. For example, ascent -93 and
        // descent 24 place the baseline 34.5 pixels below centre.
        float y = getHeight() / 2f - (fillPaint.ascent() + fillPaint.descent()) / 2f;
        canvas.drawText(text, x, y, fillPaint);
        // The border is drawn after the fill so its outline sits on top.
        canvas.drawText(text, x, y, borderPaint);
    }
}
