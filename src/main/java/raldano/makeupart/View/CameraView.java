/*
 * Shows the camera through GLSurfaceView's GL thread, while start, stop and setCameraId run on the
 * main thread; preview, pendingPicture and texture are the volatile fields the two threads share.
 * The preview begins only once the camera is open and the SurfaceTexture exists, so start() and
 * the call that onSurfaceCreated posts each try it, and whichever runs second succeeds. Each
 * camera frame asks for a render, and each draw latches that frame and draws it to the view. If a
 * picture is pending, the draw then renders the frame again offscreen.
 */
package raldano.makeupart.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import raldano.makeupart.camera.CameraController;

/**
 * The camera's live picture, drawn through a ShaderRenderer. start() opens the camera and
 * stop() releases it; its frames arrive in an external texture that this view's GL thread
 * draws, turned upright for the screen. takePicture draws the next frame again at the
 * camera's preview size in the camera's own orientation and hands it on the main thread.
 */
public class CameraView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    public enum PreviewSizePolicy {
        /** The preview size nearest to the display's. */
        DISPLAY
    }

    public interface PictureCallback {
        boolean onPictureTaken(Bitmap bitmap);
    }

    /**
     * Identity 4x4 matrix in column-major order; capture draws with it so the bitmap keeps the
     * camera's own orientation.
     */
    private static final float[] NO_TURN = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * getCamera() returning null is how start, setCameraId and startCameraPreview tell that no
     * camera is running.
     */
    final CameraController controller = new CameraController();
    private final float[] texMatrix = new float[16];
    /**
     * Rebuilt by start() on the main thread from the camera's facing and orientation, and read by
     * each on-screen draw.
     */
    private final float[] screenTurn = NO_TURN.clone();
    volatile ShaderRenderer preview;
    /**
     * Read and cleared by the next onDrawFrame, so each callback fires at most once; a second
     * takePicture before that frame replaces the first.
     */
    volatile PictureCallback pendingPicture;
    /**
     * Created on the GL thread and read on the main thread by startCameraPreview; it stays null
     * until the first surface exists.
     */
    private volatile SurfaceTexture texture;
    private int textureId;
    private int cameraId;
    private PreviewSizePolicy previewSizePolicy;
    private int previewWidth;
    private int previewHeight;
    private int viewWidth;
    private int viewHeight;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ShaderRenderer builds GLES20 programs, which need a version 2 context.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws happen only on requestRender, which onFrameAvailable, setPreview and takePicture
        // call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setPreview(ShaderRenderer renderer) {
        preview = renderer;
        requestRender();
    }

    /** Chooses the camera; a running camera is swapped at once. */
    public void setCameraId(int id) {
        cameraId = id;
        // With no camera open, the id only waits for the next start().
        if (controller.getCamera() != null) {
            stop();
            start();
        }
    }

    public void setPreviewSizePolicy(PreviewSizePolicy policy) {
        previewSizePolicy = policy;
    }

    public void setFlashMode(String mode) {
        controller.setFlashMode(mode);
    }

    public void start() {
        if (controller.getCamera() != null) {
            return;
        }
        DisplayMetrics display = getResources().getDisplayMetrics();
        int width = 0;
        int height = 0;
        // Any other policy, null included, leaves width at 0, which tells controller.open to keep
        // the camera's own preview size. Example: a 1080 x 1920 display asks for 1920 x 1080.
        if (previewSizePolicy == PreviewSizePolicy.DISPLAY) {
            // The camera's own orientation is landscape.
            width = Math.max(display.widthPixels, display.heightPixels);
            height = Math.min(display.widthPixels, display.heightPixels);
        }
        Camera.Size size = controller.open(cameraId, width, height).getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        CameraInfo info = controller.getInfo();
        // The quad is rotated by minus the orientation about z and, for a front camera, then
        // mirrored in x. A back camera at 90 degrees gets a -90 degree turn.
        Matrix.setIdentityM(screenTurn, 0);
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            Matrix.scaleM(screenTurn, 0, -1, 1, 1);
        }
        Matrix.rotateM(screenTurn, 0, -info.orientation, 0, 0, 1);
        // Does nothing yet if the surface hasn't been created; the call that onSurfaceCreated
        // posts then starts the preview.
        startCameraPreview();
    }

    public void stop() {
        // Releasing stops the preview; the GL texture and the SurfaceTexture stay for the next
        // start().
        controller.release();
    }

    /** The next frame goes to callback, on the main thread. */
    public void takePicture(PictureCallback callback) {
        pendingPicture = callback;
        requestRender();
    }

    private void startCameraPreview() {
        Camera camera = controller.getCamera();
        // Both must exist. A failure is only logged and leaves the camera open with no preview.
        if (camera != null && texture != null) {
            try {
                camera.setPreviewTexture(texture);
                camera.startPreview();
            } catch (IOException e) {
                Log.e("CameraView", "no preview", e);
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Camera frames can only go to a GL_TEXTURE_EXTERNAL_OES texture, which the SurfaceTexture
        // then fills.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        texture = new SurfaceTexture(textureId);
        texture.setOnFrameAvailableListener(this);
        // Clearing builtShader makes the next draw build the program again in this context.
        ShaderRenderer renderer = preview;
        if (renderer != null) {
            // A new GL context holds none of the old programs.
            renderer.builtShader = null;
        }
        // Posted so that the camera calls run on the main thread, like start().
        post(new Runnable() {
            public void run() {
                startCameraPreview();
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for the viewport of the on-screen draw; capture uses the preview size instead.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest camera frame into textureId; this must run on the GL thread. The
        // transform matrix belongs to that frame.
        texture.updateTexImage();
        texture.getTransformMatrix(texMatrix);
        ShaderRenderer renderer = preview;
        if (renderer == null) {
            return;
        }
        renderer.draw(textureId, texMatrix, screenTurn, viewWidth, viewHeight);
        // The picture is drawn from the same latched frame that the screen just showed.
        final PictureCallback callback = pendingPicture;
        if (callback != null) {
            pendingPicture = null;
            final Bitmap picture = capture(renderer);
            post(new Runnable() {
                public void run() {
                    callback.onPictureTaken(picture);
                }
            });
        }
    }

    /** Draws the frame into an offscreen texture at the preview size and reads it back. */
    private Bitmap capture(ShaderRenderer renderer) {
        // Example: a 1920 x 1080 preview gives a 1920 x 1080 landscape bitmap whatever the
        // screen's orientation.
        int width = previewWidth;
        int height = previewHeight;
        int[] ids = new int[2];
        // ids[0] is the framebuffer and ids[1] its colour texture; both are deleted before
        // returning.
        GLES20.glGenFramebuffers(1, ids, 0);
        GLES20.glGenTextures(1, ids, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, ids[1], 0);
        // draw sets the viewport to width x height; the next on-screen draw sets it back to the
        // view's size.
        renderer.draw(textureId, texMatrix, NO_TURN, width, height);
        // Four bytes per RGBA pixel: 1920 x 1080 needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Rebinding framebuffer 0 sends later draws back to the view's surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, ids, 0);
        GLES20.glDeleteTextures(1, ids, 1);
        // glReadPixels fills rows from the bottom up, so the copy is flipped vertically into an
        // upright bitmap.
        Bitmap bottomUp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bottomUp.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1, -1);
        return Bitmap.createBitmap(bottomUp, 0, 0, width, height, flip, false);
    }
}
