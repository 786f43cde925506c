/*
 * Copies the width and height of a camera preview size into a plain mutable holder.
 */
package jp.valrevio.mirror.model;

import android.hardware.Camera;

public class MirrorSize {
	public int width;
	public int height;
	
	public MirrorSize(Camera.Size size) {
		width = size.width;
		height = size.height;
	}
}
