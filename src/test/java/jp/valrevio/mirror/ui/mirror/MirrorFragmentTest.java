/*
 * Drives the mirror screen through its views: the theme frames stepped by swipes or by the seek
 * bar, the open mirror's pause, flip and brightness controls, the character's balloon, and the
 * first-run tutorial. Each test launches through run, which waits for the mirror fragment. Views
 * are found inside that fragment. Since the GL renderer does not run, openAsRenderer makes the
 * Mirror calls the renderer would make, which gives a camera to check. Persistence is checked by
 * destroying the activity, starting a new process and launching again.
 */
package jp.valrevio.mirror.ui.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.theme.ThemeManager;
import jp.valrevio.mirror.tutorial.Tutorial;
import jp.valrevio.mirror.tutorial.TutorialManager;
import jp.valrevio.mirror.model.Mirror;
import jp.valrevio.mirror.widget.MirrorGLSurfaceView;

/** Theme overlay, mirror controls, tutorial: the mirror screen as its user drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorFragmentTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	private static ActivityController<MainActivity> run() {
		ActivityController<MainActivity> c = AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(c.get(), MirrorFragment.getFragmentTag())));
		return c;
	}

	private static Fragment mirror(MainActivity a) {
		return AppHost.fragment(a, MirrorFragment.getFragmentTag());
	}

	private static <T extends View> T view(MainActivity a, int id) {
		return mirror(a).getView().findViewById(id);
	}

	private static boolean frameShown(MainActivity a, int frame) {
		Drawable bg = view(a, R.id.background_view).getBackground();
		int id = ThemeManager.getInstance(a).getCurrentSettingTheme().getFrames(a).get(frame);
		// Drawables from the same resource share a constant state, so comparing it tells which
		// frame the background shows without comparing pixels.
		return bg != null && bg.getConstantState() == a.getResources().getDrawable(id, null).getConstantState();
	}

	/** One drag of (dx, dy) pixels in one move, across the middle of the screen. */
	private static void drag(MainActivity a, float dx, float dy) {
		// Events go to the fragment root's first child, where the swipe is expected to be handled.
		View root = ((ViewGroup) mirror(a).getView()).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float x = 100, y = 200;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move and the up event both land at the end point, so the whole offset arrives in one
		// move.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void themeOverlayStepsThroughFramesToTheOpenMirror() throws Exception {
		AppHost.tutorialSeen();
		ActivityController<MainActivity> c = run();
		MainActivity a = c.get();
		SeekBar bar = view(a, R.id.bg_anim_seekbar);
		int frames = ThemeManager.getInstance(a).getCurrentSettingTheme().getFrames(a).size();
		// The bar has one position per frame plus a last one, max equals frame count, where no
		// frame is shown.
		assertEquals(frames, bar.getMax());
		assertTrue(frameShown(a, 0));
		assertEquals(View.GONE, view(a, R.id.brightness_container).getVisibility());

		drag(a, 120, 0);
		assertEquals(1, bar.getProgress());
		assertTrue(frameShown(a, 1));

		// Progress equal to the frame count is past the last frame: the background turns
		// transparent and the mirror controls appear.
		bar.setProgress(frames);
		Drawable bg = view(a, R.id.background_view).getBackground();
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) bg).getColor());
		assertEquals(View.VISIBLE, view(a, R.id.brightness_container).getVisibility());
		assertEquals(View.VISIBLE, view(a, R.id.mirror_button_container).getVisibility());
		AppHost.settle(a);
		AppHost.screenshot(a, new File("target/mirror-open.png"));

		// progress saved: a later run opens on the open mirror
		c.pause().stop().destroy();
		AppHost.newProcess();
		MainActivity b = run().get();
		assertEquals(frames, ((SeekBar) view(b, R.id.bg_anim_seekbar)).getProgress());
		assertEquals(View.VISIBLE, view(b, R.id.mirror_button_container).getVisibility());
	}

	@Test
	public void swipeMovesAtLeastOneStepEachWayAndIgnoresVerticalDrags() {
		AppHost.tutorialSeen();
		MainActivity a = run().get();
		SeekBar bar = view(a, R.id.bg_anim_seekbar);
		drag(a, 20, 0); // far less than one step's width still moves one step
		assertEquals(1, bar.getProgress());
		drag(a, 10, 150); // mostly vertical: no step
		assertEquals(1, bar.getProgress());
		drag(a, -20, 0);
		assertEquals(0, bar.getProgress());
		assertTrue(frameShown(a, 0));
	}

	/** What MirrorRenderer's onSurfaceCreated and onSurfaceChanged do with the mirror; their GL does not run here. */
	static Camera openAsRenderer(MirrorGLSurfaceView v) {
		Mirror m = v.getMirror();
		m.open(new SurfaceTexture(0));
		m.setup(v.getWidth(), v.getHeight());
		m.startPreview();
		// The camera is read from the Mirror's private field so the test can watch its preview
		// state.
		return ReflectionHelpers.getField(m, "mCamera");
	}

	@Test
	public void mirrorControls() throws Exception {
		AppHost.tutorialSeen();
		ActivityController<MainActivity> c = run();
		MainActivity a = c.get();
		SeekBar bar = view(a, R.id.bg_anim_seekbar);
		// The controls below exist only on the open mirror, so the bar is moved to its end first.
		bar.setProgress(bar.getMax());
		MirrorGLSurfaceView mv = view(a, R.id.mirror_gl_preview);
		Camera cam = openAsRenderer(mv);

		ToggleButton pause = view(a, R.id.mirror_pause);
		pause.performClick();
		assertFalse(shadowOf(cam).isPreviewing());
		pause.performClick();
		assertTrue(shadowOf(cam).isPreviewing());
		((View) view(a, R.id.mirror_flip_horizontal)).performClick();
		assertTrue(mv.isFlipHorizontal());

		SeekBar brightness = view(a, R.id.mirror_brightness);
		brightness.setProgress(0);
		// Progress 0 gives 0.2, the maximum gives 1.0 and progress 20 gives 0.4, which matches
		// (progress + 20) / 100.
		assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 1e-6);
		brightness.setProgress(brightness.getMax());
		assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 1e-6);
		brightness.setProgress(20);
		assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 1e-6);

		List<String> messages = Arrays.asList(new Gson().fromJson(new InputStreamReader(
				a.getResources().openRawResource(R.raw.balloon_messages), "UTF-8"), String[].class));
		TextView balloon = view(a, R.id.balloon_view);
		Set<String> seen = new HashSet<>();
		// Twelve taps, with 7 ms of main looper time between them. Every text shown must come from
		// the raw message list, and at least two different texts must appear, so the balloon does
		// not repeat one message.
		for (int i = 0; i < 12; i++) {
			((View) view(a, R.id.character_container)).performClick();
			seen.add(balloon.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7));
		}
		assertTrue(messages.containsAll(seen));
		assertTrue(seen.size() > 1);

		// The ad view is expected to have logged a loadAd call by now.
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(l -> l.msg.startsWith("loadAd")));

		((View) view(a, R.id.slidemenu_open_button)).performClick();
		AppHost.settle(a);
		assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

		// brightness saved: the next run's window has it
		c.pause().stop().destroy();
		// Destroying the activity must release the camera opened above.
		assertTrue(shadowOf(cam).isReleased());
		AppHost.newProcess();
		MainActivity b = run().get();
		// 0.4 was the last value set before the teardown, so the new run's window must restore it.
		assertEquals(0.4f, b.getWindow().getAttributes().screenBrightness, 1e-6);
	}

	@Test
	public void leavingTheOpenMirrorUndoesPauseAndFlip() {
		AppHost.tutorialSeen();
		MainActivity a = run().get();
		SeekBar bar = view(a, R.id.bg_anim_seekbar);
		bar.setProgress(bar.getMax());
		MirrorGLSurfaceView mv = view(a, R.id.mirror_gl_preview);
		Camera cam = openAsRenderer(mv);
		((View) view(a, R.id.mirror_pause)).performClick();
		((View) view(a, R.id.mirror_flip_horizontal)).performClick();
		// From the open mirror, one step back closes it. Pause and flip must be undone and the
		// preview must be running again.
		drag(a, -20, 0);
		assertEquals(View.GONE, view(a, R.id.mirror_button_container).getVisibility());
		assertFalse(mv.isPausing());
		assertFalse(mv.isFlipHorizontal());
		assertTrue(shadowOf(cam).isPreviewing());
	}

	private static DialogFragment tutorial(MainActivity a, String tag) {
		DialogFragment f = (DialogFragment) mirror(a).getChildFragmentManager().findFragmentByTag(tag);
		// A fragment still found by tag after it is dismissed may no longer be added, so only an
		// added dialog counts as shown.
		return f != null && f.isAdded() ? f : null;
	}

	/** Draws frames (the drawer moves only then) until the condition holds. */
	private static boolean drawn(MainActivity a, BooleanSupplier cond) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		return AppHost.waitFor(() -> {
			// The decor view is drawn into an off-screen bitmap on each poll, so the drawer's
			// animation moves forward.
			a.getWindow().getDecorView().draw(canvas);
			return cond.getAsBoolean();
		});
	}

	@Test
	public void tutorialOnFirstRunWithItsDemosThenNotAgain() throws Exception {
		ActivityController<MainActivity> c = run();
		MainActivity a = c.get();
		TutorialManager tm = TutorialManager.getInstance(a);
		DialogFragment one = tutorial(a, "TutorialOne");
		assertNotNull(one);
		one.getView().performClick();
		AppHost.waitFor(() -> tutorial(a, "TutorialTwo") != null);
		assertNull(tutorial(a, "TutorialOne"));
		assertEquals(Tutorial.TWO, tm.getTutorial());
		// demo: the theme bar sweeps up to the open mirror and back to the first frame
		SeekBar bar = view(a, R.id.bg_anim_seekbar);
		boolean[] top = { false };
		// top[0] latches once the bar has reached its maximum, so the condition holds only when
		// the bar is back at 0 after that sweep.
		assertTrue(AppHost.waitFor(() -> (top[0] |= bar.getProgress() == bar.getMax()) && bar.getProgress() == 0));
		// the bar's listener runs on the main thread after the background sweep has moved the bar
		assertTrue(AppHost.waitFor(() -> frameShown(a, 0)));

		tutorial(a, "TutorialTwo").getView().performClick();
		// demo: the drawer opens, then closes
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		// The drawer must first be fully open, then not visible at all, before the second tutorial
		// step is considered finished.
		assertTrue(drawn(a, () -> drawer.isDrawerOpen(Gravity.START)));
		assertTrue(drawn(a, () -> !drawer.isDrawerVisible(Gravity.START)));
		assertNull(tutorial(a, "TutorialTwo"));
		assertEquals(Tutorial.FINISH, tm.getTutorial());

		c.pause().stop().destroy();
		// The tutorial's finished state must survive a new process; neither dialog appears on the
		// next run.
		AppHost.newProcess();
		MainActivity b = run().get();
		assertNull(tutorial(b, "TutorialOne"));
		assertNull(tutorial(b, "TutorialTwo"));
	}
}
