/*
 * A GLSurfaceView that draws a Mirror's preview through a MirrorRenderer, and draws a frame only
 * when one is requested. It keeps three flags: whether the surface exists, whether the preview is
 * paused, and whether the image is flipped horizontally. setMirror must run before onPause,
 * surfaceDestroyed or togglePause, because each of them calls into the Mirror. Pausing the view or
 * destroying the surface releases the Mirror.
 */
package jp.valrevio.mirror.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import jp.valrevio.mirror.model.Mirror;
import jp.valrevio.mirror.ui.mirror.MirrorRenderer;

public class MirrorGLSurfaceView extends GLSurfaceView {
    private static final int OPENGL_ES_VERSION = 2;
    
    private boolean mCreated = false;
    private boolean mPausing = false;
	private boolean mFlipHorizontal = false;
    
    private Mirror mMirror;
    private MirrorRenderer mRenderer;

    public MirrorGLSurfaceView(Context context) {
        this(context, null);
    }

    public MirrorGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The client version has to be set before setRenderer. The renderer is given this view.
        mRenderer = new MirrorRenderer(this);
        setEGLContextClientVersion(OPENGL_ES_VERSION);
        setRenderer(mRenderer);
        // In this mode a frame is drawn only after requestRender, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMirror.release();
    }
    
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		mCreated = true;
	}
    
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
	}
    
    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		mCreated = false;
		mMirror.release();
	}



    public void setMirror(Mirror mirror) {
        mMirror = mirror;
    }
    
    public Mirror getMirror() {
        return mMirror;
    }
    
    public boolean isCreated() {
        return mCreated;
    }
    
    public void toggleFlipHorizontal() {
    	mRenderer.flipHorizontal();
    	mFlipHorizontal = !mFlipHorizontal;
    	// While paused the preview is stopped, so a render is requested here to show the flipped
    	// image.
    	if(isPausing()) requestRender();
    }
    
    public boolean isFlipHorizontal() {
    	return mFlipHorizontal;
    }
    
    public void togglePause() {
    	// The flag flips first, so a true value here means the preview is being stopped now.
    	mPausing = !mPausing;
    	
    	if(mPausing) {
    		mMirror.stopPreview();
    	} else {
    		mMirror.startPreview();
    	}
    }
    
    public boolean isPausing() {
    	return mPausing;
    }
}
