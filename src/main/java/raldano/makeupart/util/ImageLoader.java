/*
 * Forwards each display request to the library singleton with options built per call: memory
 * caching always, disk caching as the flag says.
 */
package raldano.makeupart.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Loads an image URL into a view off the main thread, through Universal Image Loader's memory (and disk) cache. */
public class ImageLoader {

    /** The loader itself is set up once, by MakeupArtApplication. */
    public ImageLoader(Context context) {
    }

    public void displayImage(String url, ImageView imageView, boolean cacheOnDisk) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .build();
        // Fully qualified because this class shares the library class's name; the singleton must
        // be set up before the first call.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
