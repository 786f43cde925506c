/*
 * Declares the preview-source contract: open binds a camera to a SurfaceHolder or SurfaceTexture,
 * and setup sizes it. The exposure methods read and adjust compensation, and release and destroy
 * tear it down.
 */
package jp.valrevio.mirror.model;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import java.util.Map;

public interface Mirror {
	public void open(SurfaceHolder holder);
	public void open(SurfaceTexture texture);
	public void release();
	public void destroy();
	public void setup(int width, int height);
	public MirrorSize getPreviewSize();
	public Map<String, Integer> getExposureRange();
	public int getExposure();
	public void setExposure(int value);
	public void startPreview();
	public void stopPreview();
}
