package jp.valrevio.mirror.model;

import android.app.Activity;
import android.hardware.Camera;

import java.util.List;

/**
 * Opens the mirror's camera and sets its preview size. The preview is landscape: its width runs
 * along the longer side of the surface.
 */
public class CameraHelper {

	/**
	 * Opens the front camera, or the default camera when there is no front camera. The preview is
	 * not started.
	 * @return the opened camera, null only when the device has none
	 */
	public static Camera getCamera(Activity activity) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The first front-facing camera in index order is the one opened.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return Camera.open(i);
			}
		}
		Camera camera = Camera.open();
		// Camera.open() only opens a back camera, so any other camera is taken when there is none.
		if (camera == null && Camera.getNumberOfCameras() > 0) {
			camera = Camera.open(0);
		}
		return camera;
	}

	/**
	 * Sets the supported preview size whose shape is closest to the surface turned to landscape,
	 * preferring the size closest to the surface among equal shapes.
	 */
	public static void setup(Camera camera, int width, int height) {
		int longSide = Math.max(width, height);
		int shortSide = Math.min(width, height);
		// Example: a 1080x1920 surface gives longSide 1920, shortSide 1080 and a target ratio of
		// about 1.778.
		float targetRatio = (float) longSide / shortSide;

		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		Camera.Size best = null;
		// With these starting marks, the first size whose ratio difference is finite always
		// becomes best.
		float bestRatioDiff = Float.MAX_VALUE;
		int bestSizeDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			float ratioDiff = Math.abs((float) size.width / size.height - targetRatio);
			int sizeDiff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
			// Ratios within 0.01 of each other count as equal, and among those the size nearer in
			// pixels wins. For a 1920x1080 surface, both 1920x1080 and 1280x720 have a ratio of
			// about 1.778, and 1920x1080 wins with sizeDiff 0.
			if (ratioDiff < bestRatioDiff - 0.01f || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && sizeDiff < bestSizeDiff)) {
				best = size;
				bestRatioDiff = ratioDiff;
				bestSizeDiff = sizeDiff;
			}
		}
		params.setPreviewSize(best.width, best.height);
		camera.setParameters(params);
	}
}
