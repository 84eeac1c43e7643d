package raldano.makeupart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The warp tool: a bitmap drawn through a 21 x 21 mesh spanning the view (MainActivity's
 * warpVertices, bent by the finger; warpOriginals, the unbent grid). A drag bends the points
 * within defaultSize of the finger by warpMode: 1 clockwise swirl, 2 anticlockwise swirl, 3 shrink,
 * 4 enlarge, 5 back towards the original.
 */
public class WarpView extends View {

    private static final int MESH = 20;
    private Bitmap bitmap;
    private final int width, height;
    /** Draws the brush circle at the finger while on. */
    public boolean showBrush;
    private float brushX, brushY;
    private final Paint brushPaint = new Paint();

    public WarpView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        brushPaint.setColor(0xFFFF0000);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3.0f);
        brushPaint.setAntiAlias(true);
        setBitmap(bitmap);
    }

    /** Starts over on a new bitmap with an unbent mesh. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        int index = 0;
        for (int row = 0; row <= MESH; row++) {
            for (int col = 0; col <= MESH; col++) {
                MainActivity.warpOriginals[index] = MainActivity.warpVertices[index] = (float) col * width / MESH;
                MainActivity.warpOriginals[index + 1] = MainActivity.warpVertices[index + 1] = (float) row * height / MESH;
                index += 2;
            }
        }
        invalidate();
    }

    private void warp(float x, float y) {
        float[] points = MainActivity.warpVertices;
        float[] originals = MainActivity.warpOriginals;
        double radius = MainActivity.defaultSize;
        for (int i = 0; i < points.length; i += 2) {
            float dx = points[i] - x;
            float dy = points[i + 1] - y;
            double distance = Math.sqrt(dx * dx + dy * dy);
            if (distance >= radius) {
                continue;
            }
            // Full strength at the finger, none at the circle's edge.
            float strength = (float) (1 - distance / radius);
            switch (MainActivity.warpMode) {
                case 1:
                case 2:
                    double angle = (MainActivity.warpMode == 1 ? 0.1 : -0.1) * strength;
                    points[i] = x + (float) (dx * Math.cos(angle) - dy * Math.sin(angle));
                    points[i + 1] = y + (float) (dx * Math.sin(angle) + dy * Math.cos(angle));
                    break;
                case 3:
                    points[i] -= dx * strength * 0.1f;
                    points[i + 1] -= dy * strength * 0.1f;
                    break;
                case 4:
                    points[i] += dx * strength * 0.1f;
                    points[i + 1] += dy * strength * 0.1f;
                    break;
                case 5:
                    points[i] += (originals[i] - points[i]) * strength * 0.2f;
                    points[i + 1] += (originals[i + 1] - points[i + 1]) * strength * 0.2f;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            brushX = event.getX();
            brushY = event.getY();
            showBrush = true;
            warp(brushX, brushY);
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmapMesh(bitmap, MESH, MESH, MainActivity.warpVertices, 0, null, 0, null);
        if (showBrush) {
            canvas.drawCircle(brushX, brushY, (float) MainActivity.defaultSize, brushPaint);
        }
    }
}
