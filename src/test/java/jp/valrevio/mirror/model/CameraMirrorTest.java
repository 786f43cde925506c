/*
 * Exercises the mirror's camera under Robolectric's camera shadow. setUp registers a back camera
 * at id 0 and a front camera at id 1. Each test opens, sizes, previews and releases a camera,
 * either through a Mirror or through CameraHelper, and reads the result back from the shadow. The
 * Mirror's private camera is read by reflection, so the checks apply to the same Camera object the
 * mirror holds.
 */
package jp.valrevio.mirror.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.tutorial.Tutorial;
import jp.valrevio.mirror.tutorial.TutorialManager;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.widget.MirrorGLSurfaceView;

/**
 * The camera mirror, its camera side. The camera is opened and sized by MirrorRenderer's
 * onSurfaceCreated / onSurfaceChanged on the GL thread, which does not run here: the test makes
 * those two calls on the mirror in their place, and nothing of the GL drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraMirrorTest {

	@Before
	public void setUp() {
		AppHost.prepare();
		// The shadow's camera list is static, so it is cleared here and in tearDown; otherwise
		// cameras added by one test would carry over into the next.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	@After
	public void tearDown() {
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void mirrorScreenOpensTheFrontCameraSizedForItsSurfaceAndReleasesItOnLeaving() {
		TutorialManager.getInstance(RuntimeEnvironment.getApplication()).finishTutorial(Tutorial.TWO);
		ActivityController<MainActivity> c = AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(c.get(), MirrorFragment.getFragmentTag())));
		MirrorGLSurfaceView v = c.get().findViewById(R.id.mirror_gl_preview);
		Mirror m = v.getMirror();
		// Same order as the renderer callbacks: open on a texture, size to the view, then start
		// the preview.
		m.open(new SurfaceTexture(0));
		m.setup(v.getWidth(), v.getHeight());
		m.startPreview();
		Camera cam = ReflectionHelpers.getField(m, "mCamera");

		// Id 1 is setUp's front camera, so this proves the front camera is chosen over the back
		// one at id 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam).isPreviewing());
		// the default camera's sizes are 320x240 and 640x480; the 320x470 surface is nearer the smaller
		assertEquals(320, m.getPreviewSize().width);
		assertEquals(240, m.getPreviewSize().height);

		// Pausing the activity alone must release the camera and clear the preview size.
		c.pause();
		assertTrue(shadowOf(cam).isReleased());
		assertNull(m.getPreviewSize());
	}

	@Test
	public void previewSizeFollowsTheSurfaceShapeThenItsSize() {
		Camera cam = Camera.open(1);
		Camera.Parameters p = cam.getParameters();
		for (int[] s : new int[][] { { 1280, 720 }, { 1920, 1080 }, { 1440, 1080 } }) {
			shadowOf(p).addSupportedPreviewSize(s[0], s[1]);
		}
		cam.setParameters(p);
		// Each row is the surface width and height, then the expected preview width and height.
		// For example, the 1080x1440 surface is 3:4, so the 4:3 size 1440x1080 wins over the
		// larger 16:9 size 1920x1080.
		int[][] cases = { { 1080, 1920, 1920, 1080 }, { 1280, 720, 1280, 720 }, { 1080, 1440, 1440, 1080 }, { 300, 400, 320, 240 } };
		for (int[] t : cases) {
			// The same camera is set up four times in a row, so each case also shows that the
			// previous choice does not stick.
			CameraHelper.setup(cam, t[0], t[1]);
			assertEquals(t[2] + "x" + t[3], cam.getParameters().getPreviewSize().width + "x" + cam.getParameters().getPreviewSize().height);
		}
	}

	@Test
	public void openTwiceKeepsOneCameraAndReleaseMayRepeat() {
		MirrorImplWithCamera m = new MirrorImplWithCamera(null);
		assertNull(m.getPreviewSize());
		m.open(new SurfaceTexture(0));
		Camera first = ReflectionHelpers.getField(m, "mCamera");
		// A second open on another texture must keep the first camera rather than open another.
		m.open(new SurfaceTexture(1));
		assertSame(first, ReflectionHelpers.getField(m, "mCamera"));
		m.release();
		// The second release must not fail on an already released camera.
		m.release();
		assertTrue(shadowOf(first).isReleased());
		assertFalse(shadowOf(first).isPreviewing());
	}

	@Test
	public void withoutAFrontCameraTheBackOneIsTaken() {
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, back);
		// Opening and releasing id 1 first makes 1 the last opened id, so the check below can only
		// pass if getCamera itself opened id 0.
		Camera.open(1).release();
		CameraHelper.getCamera(null);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}
}
