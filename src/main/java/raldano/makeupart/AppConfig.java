/*
 * Shared static settings read across the app: the storage folder's name, whether ads show, the
 * last wallpaper picture and a front-camera flash flag.
 */
package raldano.makeupart;

import android.graphics.Bitmap;

public class AppConfig {
    /** The app's folder on external storage, holding creations/ and .wallpaper/. */
    public static String folderName = "FunnyPhotoEditor";
    public static boolean showAds = true;
    /** The last picture made into the wallpaper. */
    public static Bitmap wallpaperBitmap;
    public static boolean isFrontCameraFlashSupported = false;
}
