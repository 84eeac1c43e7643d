/*
 * Builds a colour-picker dialog: a swatch above three 0–255 sliders for red, green and blue,
 * seeded from the given colour. Every slider move recolours the swatch from getColor, which
 * combines the three sliders with an alpha fixed at construction. OK passes that colour and the
 * picker to the listener, and Cancel only closes the dialog. The dialog is built once in the
 * constructor and opened with show.
 */
package raldano.makeupart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.view.View;

/** The colour picker dialog: red, green and blue sliders over a swatch; OK hands the colour on. */
public class CanvasView {

    public interface OnColorPickedListener {
        void onColorPicked(CanvasView picker, int color);
    }

    private final AlertDialog dialog;
    private final SeekBar[] bars = new SeekBar[3];
    private final View swatch;
    /**
     * Fixed for the dialog's life; no slider controls it.
     */
    private final int alpha;

    /** With supportsAlpha false the picked colour is opaque, else it keeps the given colour's alpha. */
    public CanvasView(Activity activity, Context context, int color, boolean supportsAlpha,
                      final OnColorPickedListener listener) {
        // For example, colour 0x80FF0000 keeps alpha 0x80 when supportsAlpha is true and becomes
        // fully opaque (0xFF) when it is false.
        alpha = supportsAlpha ? Color.alpha(color) : 0xFF;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        // The swatch is 120 pixels tall and spans the full width.
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(channels[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reads all three sliders, so the swatch follows whichever one moved.
                    swatch.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bars[i]);
        }
        // Needed because setProgress ran before each listener was attached, so the swatch is not
        // coloured otherwise until a slider moves.
        swatch.setBackgroundColor(getColor());
        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Only OK reports a colour; Cancel's null listener simply dismisses.
                        listener.onColorPicked(CanvasView.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    int getColor() {
        return Color.argb(alpha, bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    public void show() {
        dialog.show();
    }
}
