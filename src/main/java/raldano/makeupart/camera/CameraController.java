/*
 * Opens a camera by id, chooses its preview size and keeps its CameraInfo for CameraView's
 * orientation. Opening also records the back camera's id in RearCamera. getCamera() is non-null
 * from open() until release(), and setFlashMode acts only within that span.
 */
package raldano.makeupart.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import java.util.List;

/** Opens, sets up and releases the android.hardware.Camera that CameraView shows, by id. */
public class CameraController {
    /** The back camera's id, found each time a camera is opened. */
    public static int RearCamera;
    private Camera camera;
    private final CameraInfo info = new CameraInfo();

    /** Opens camera id; with a size, its preview size becomes the supported one nearest to it. */
    public Camera open(int id, int width, int height) {
        // The scan runs downward, so with several back cameras the lowest id is kept; with none,
        // RearCamera keeps its old value.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                RearCamera = i;
            }
        }
        // Read again because the scan left info holding the last camera it looked at.
        Camera.getCameraInfo(id, info);
        camera = Camera.open(id);
        // A width of 0 keeps the camera's default preview size.
        if (width > 0) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size nearest = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Scores each size by the sum of its differences from the request, and ties keep
                // the earlier one. For 1920 x 1080, 1920 x 1088 scores 8 and 1280 x 720 scores
                // 1000.
                if (nearest == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                        < Math.abs(nearest.width - width) + Math.abs(nearest.height - height)) {
                    nearest = size;
                }
            }
            parameters.setPreviewSize(nearest.width, nearest.height);
            camera.setParameters(parameters);
        }
        return camera;
    }

    /** The open camera, or null. */
    public Camera getCamera() {
        return camera;
    }

    /** The open camera's facing and orientation. */
    public CameraInfo getInfo() {
        return info;
    }

    /** Sets a Camera.Parameters FLASH_MODE_* on the open camera, where the camera has that mode. */
    public void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // A camera with no flash reports null here, and then nothing is set.
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void release() {
        if (camera != null) {
            // Clearing camera lets start() open again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
