/*
 * The application object. On start it records itself as the static instance and initialises the
 * Universal Image Loader with its default configuration. addToRequestQueue creates a single Volley
 * queue on first use and adds every request to it.
 */
package raldano.makeupart;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Holds the app's Volley request queue and initialises the image loader once. */
public class MakeupArtApplication extends Application {
    private static MakeupArtApplication instance;
    private RequestQueue requestQueue;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MakeupArtApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Created lazily, so no queue exists until the first request arrives.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
