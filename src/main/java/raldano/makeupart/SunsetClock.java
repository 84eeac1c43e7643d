/*
 * A wallpaper service whose engine redraws the whole surface when it becomes visible, when its
 * size changes and whenever any default shared preference changes. Each redraw reads the
 * bgImagePref path, decodes that file again and draws it stretched over a black fill. The engine
 * registers its preference listener in onCreate and removes it in onDestroy.
 */
package raldano.makeupart;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/** The live wallpaper: draws the picture whose path is stored under bgImagePref. */
public class SunsetClock extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new PictureEngine();
    }

    /** Draws the stored picture scaled over the whole canvas, or black while none is stored. */
    void drawPicture(Canvas canvas) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String path = prefs.getString("bgImagePref", null);
        // A missing key or an unreadable file gives null, leaving only the black fill.
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        canvas.drawColor(Color.BLACK);
        if (picture != null) {
            // A null source rect takes the whole bitmap, which is stretched to the canvas without
            // keeping its aspect ratio.
            canvas.drawBitmap(picture, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
    }

    class PictureEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            PreferenceManager.getDefaultSharedPreferences(SunsetClock.this).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(SunsetClock.this).unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Redraws on every key change, not only bgImagePref.
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Hidden engines do not draw; the next time the wallpaper shows, it redraws.
            if (visible) {
                draw();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            // lockCanvas can return null, for example when no surface is ready; then nothing is
            // drawn.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    drawPicture(canvas);
                } finally {
                    // The canvas is always posted, even if drawing throws, so the surface is not
                    // left locked.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
