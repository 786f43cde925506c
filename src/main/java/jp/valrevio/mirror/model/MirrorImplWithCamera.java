/*
 * Implements the mirror contract on the android.hardware.Camera API, holding one camera handle in
 * mCamera that open creates lazily and release frees. Callers open with a surface first. The
 * setup, exposure and preview calls then act on that handle, and all of them except getPreviewSize
 * expect it to be non-null. If the surface cannot be attached, the host activity is finished.
 */
package jp.valrevio.mirror.model;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.valrevio.mirror.R;

public class MirrorImplWithCamera implements Mirror {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = MirrorImplWithCamera.class.getSimpleName();
	
	private Camera mCamera;
	private Activity mActivity;
	
 	public MirrorImplWithCamera(Activity activity) {
		mActivity = activity;
	}

 	@Override
 	public void open(SurfaceHolder holder) {
 		// While a camera is held, opening again does nothing, so release must run first to bind a
 		// different holder.
 		if (mCamera == null) {
 			openCamera();
			try {
				// The preview is rotated 90 degrees here; the texture path leaves the orientation
				// as it is.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
				// Posted with runOnUiThread so the toast is shown on the UI thread whichever
				// thread calls open.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, mActivity.getString(R.string.error_startup_camera), Toast.LENGTH_LONG).show();
					}
				});
				mActivity.finish();
				release();
			}
		}
	}

 	@Override
 	public void open(SurfaceTexture texture) {
 		if (mCamera == null) {
 			openCamera();
			try {
				mCamera.setPreviewTexture(texture);
			} catch (IOException e) {
				e.printStackTrace();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, mActivity.getString(R.string.error_startup_camera), Toast.LENGTH_LONG).show();
					}
				});
				mActivity.finish();
				release();
			}
		}
	}
	
	@Override
	public void release() {
		// The null check lets release run repeatedly, including after a failed open has already
		// released.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Clearing the field lets a later open create a fresh camera.
			mCamera = null;
		}
	}
	
	@Override
	public void destroy() {
		mCamera = null;
		mActivity = null;
	}

	@Override
	public void setup(int width, int height) {
		CameraHelper.setup(mCamera, width, height);
	}
	
	@Override
	public MirrorSize getPreviewSize() {
		// Returns null when no camera is open, so callers must check before reading width or
		// height.
		MirrorSize size = null;
		if (mCamera != null) {
			size = new MirrorSize(mCamera.getParameters().getPreviewSize());
		}
		return size;
	}
	
	@Override
	public Map<String, Integer> getExposureRange() {
		// Built as an anonymous HashMap whose initializer reads the current camera limits under
		// the keys max and min.
		return new HashMap<String, Integer>() {{
			Camera.Parameters params = mCamera.getParameters();
			put("max", params.getMaxExposureCompensation());
			put("min", params.getMinExposureCompensation());
		}};
	}

	@Override
	public int getExposure() {
		Camera.Parameters params = mCamera.getParameters();
		return params.getExposureCompensation();
	}

	@Override
	public void setExposure(int value) {
		Camera.Parameters params = mCamera.getParameters();
		int min = params.getMinExposureCompensation();
		int max = params.getMaxExposureCompensation();
		int compensationValue = value;
		// Clamps to the device range: with min -3 and max 3, a request of 5 becomes 3 and -7
		// becomes -3.
		if (compensationValue < min) {
			compensationValue = min;
		} else if (compensationValue > max) {
			compensationValue = max;
		}
		
		params.setExposureCompensation(compensationValue);
		// getParameters hands back a separate Parameters object, so the change takes effect only
		// once it is written back here.
		mCamera.setParameters(params);
	}

	@Override
	public void startPreview() {
		mCamera.startPreview();
	}

	@Override
	public void stopPreview() {
		mCamera.stopPreview();
	}
	
	private void openCamera() {
		if (mCamera == null) {
			// Delegates acquisition to CameraHelper and keeps the returned handle for every later
			// call.
			mCamera = CameraHelper.getCamera(mActivity);
		}
	}
}
