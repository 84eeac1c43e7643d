/*
 * Adapts a list of AppInfo to grid cells, each a centred TextView with the app's icon above its
 * name. Positions double as item ids.
 */
package raldano.makeupart;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The share panel's grid: each app's icon over its label. */
public class ShareAppAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppInfo> apps;
    private final Resources resources;

    public ShareAppAdapter(Context context, List<AppInfo> apps, Resources resources) {
        this.context = context;
        this.apps = apps;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are cast straight to TextView, so only views made by this adapter can be
        // passed back in.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        AppInfo app = apps.get(position);
        // 48 density-independent pixels; for example, density 2.0 gives 96 pixels.
        int size = (int) (48 * resources.getDisplayMetrics().density);
        if (app.icon != null) {
            // setCompoundDrawables draws a drawable only within the bounds set here; a null icon
            // leaves the top slot empty.
            app.icon.setBounds(0, 0, size, size);
        }
        // The top slot puts the icon above the label.
        view.setCompoundDrawables(null, app.icon, null, null);
        view.setText(app.name);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
