/*
 * Pairs an app's icon with its label so ShareAppAdapter can draw one share-grid cell.
 */
package raldano.makeupart;

import android.graphics.drawable.Drawable;

/** An app that a picture can be shared to: its icon and label. */
public class AppInfo {
    Drawable icon;
    String name;

    public AppInfo(Drawable icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
