/*
 * Shows each Shader's name in a row built by ArrayAdapter from the given layout resource.
 */
package raldano.makeupart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import raldano.makeupart.shader.Shader;

/** Rows of the effects' names, each a TextView of the given layout. */
public class LabelArrayAdapter extends ArrayAdapter<Shader> {

    public LabelArrayAdapter(Context context, int resource, List<Shader> shaders) {
        super(context, resource, shaders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView or the cast fails. The base fills it with the
        // item's toString, which the next line replaces with getName.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(getItem(position).getName());
        return label;
    }
}
