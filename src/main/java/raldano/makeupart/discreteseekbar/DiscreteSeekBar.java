/*
 * Relays every progress change to the NumericTransformer through a change listener that the
 * constructor installs, whether a drag or setProgress caused it.
 */
package raldano.makeupart.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A SeekBar whose NumericTransformer hears every change of its value, by drag or by setProgress. */
public class DiscreteSeekBar extends SeekBar {

    /**
     * The returned value is not used by this class.
     */
    public interface NumericTransformer {
        int transform(int value);
    }

    private NumericTransformer numericTransformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A SeekBar holds one change listener, so calling setOnSeekBarChangeListener later
        // replaces this one and the transformer stops hearing changes.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (numericTransformer != null) {
                    // Calls with no transformer set are skipped.
                    numericTransformer.transform(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer;
    }
}
