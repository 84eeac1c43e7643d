/*
 * A GridView whose height is set directly by setGridHeight, which rewrites its current layout
 * params. It must already have layout params, so call it only after the view is placed in a
 * layout.
 */
package raldano.makeupart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/** A GridView that takes the height it is given, so that a whole grid shows in one list row. */
public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
