/*
 * Lets the user pick part of an image and writes it over the same file. onCreate decodes the file
 * and hands it to CropView, whose crop rectangle is kept in bitmap pixels. CropView maps touches
 * back to those pixels through the inverse of its fit-to-view matrix. save() reads crop, cuts and
 * optionally scales the bitmap, and writes a JPEG.
 */
package raldano.makeupart.cropping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

import raldano.makeupart.R;

/**
 * Crops the image at the extra "image-path" to a rectangle held to "aspectX":"aspectY", which the
 * finger moves (inside it) and resizes (at its lower right corner). Save writes the crop, scaled to
 * "outputX" x "outputY" when "scale" is set, back to that path and returns RESULT_OK with the path
 * as "image-path"; Cancel returns no result.
 */
public class CropImage extends Activity {
    private String imagePath;
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cropimage);
        imagePath = getIntent().getStringExtra("image-path");
        bitmap = BitmapFactory.decodeFile(imagePath);
        // An unreadable file finishes at once with no result.
        if (bitmap == null) {
            finish();
            return;
        }
        cropView = (CropView) findViewById(R.id.crop_view);
        // Without aspect extras the ratio is the bitmap's own, so the first crop is the whole
        // image.
        cropView.setImage(bitmap, getIntent().getIntExtra("aspectX", bitmap.getWidth()),
                getIntent().getIntExtra("aspectY", bitmap.getHeight()));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void save() {
        Rect rect = new Rect();
        // Rounds to whole pixels, and the intersect trims any rounding overhang past the bitmap.
        cropView.crop.round(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        Intent intent = getIntent();
        if (intent.getBooleanExtra("scale", false)) {
            // Missing outputX or outputY fall back to the crop's own size.
            cropped = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", rect.width()),
                    intent.getIntExtra("outputY", rect.height()), true);
        }
        try {
            FileOutputStream out = new FileOutputStream(imagePath);
            // Overwrites the source file as JPEG at quality 90. RESULT_OK is set only when writing
            // succeeds; a failure is logged and the activity finishes with no result.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
        } catch (Exception e) {
            Log.e("CropImage", "Error while saving the crop", e);
        }
        finish();
    }

    /** Shows the bitmap fitted to the view, with the crop rectangle (in bitmap pixels) over it. */
    public static class CropView extends View {
        /**
         * The crop in bitmap pixels; CropImage.save reads it directly.
         */
        final RectF crop = new RectF();
        private Bitmap bitmap;
        private final Matrix toScreen = new Matrix();
        private final Matrix toBitmap = new Matrix();
        private final Paint paint = new Paint();
        private boolean resizing;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
        }

        /** Starts on the largest centred rectangle of that aspect. */
        void setImage(Bitmap bitmap, int aspectX, int aspectY) {
            this.bitmap = bitmap;
            // Takes the tallest height that fits both the bitmap and the aspect. A 4000 x 3000
            // bitmap at 1:1 gives height 3000 and width 3000, offset to (500, 0).
            float height = Math.min(bitmap.getHeight(), bitmap.getWidth() * aspectY / (float) aspectX);
            float width = height * aspectX / aspectY;
            crop.set(0, 0, width, height);
            crop.offset((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Needs setImage to have run first, which onCreate does before layout. A 4000 x 3000
            // bitmap in a 1080 x 1920 view scales by 0.27 to 1080 x 810, with 555 pixels above it.
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            toScreen.setScale(scale, scale);
            toScreen.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
            // The inverse maps touch points back to bitmap pixels.
            toScreen.invert(toBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, toScreen, null);
            RectF shown = new RectF();
            toScreen.mapRect(shown, crop);
            canvas.drawRect(shown, paint);
            // The circle marks the corner that starts a resize.
            canvas.drawCircle(shown.right, shown.bottom, 12, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            toBitmap.mapPoints(point);
            // Movement since the last event in bitmap pixels; only MOVE uses it.
            float dx = point[0] - lastX, dy = point[1] - lastY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A 48 dp grip around the lower right corner, converted into bitmap pixels so
                    // it keeps its screen size at any zoom.
                    float grip = toBitmap.mapRadius(48 * getResources().getDisplayMetrics().density);
                    resizing = Math.hypot(point[0] - crop.right, point[1] - crop.bottom) < grip;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (resizing) {
                        // Width grows by dx, at least 16 bitmap pixels and never past the right
                        // edge. Height follows the current ratio, and a step that would cross the
                        // bottom is dropped whole.
                        float width = Math.max(16, Math.min(crop.width() + dx, bitmap.getWidth() - crop.left));
                        float height = width * crop.height() / crop.width();
                        if (crop.top + height <= bitmap.getHeight()) {
                            crop.right = crop.left + width;
                            crop.bottom = crop.top + height;
                        }
                    } else {
                        // Limits the move so the rectangle stays inside the bitmap: with left at
                        // 10, a dx of -30 moves it by only -10.
                        crop.offset(Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right)),
                                Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom)));
                    }
                    invalidate();
                    break;
            }
            // Stored on every event, DOWN included, so the first MOVE measures from the touch
            // point.
            lastX = point[0];
            lastY = point[1];
            return true;
        }
    }
}
