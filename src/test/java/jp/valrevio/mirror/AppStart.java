package jp.valrevio.mirror;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.splash.SplashFragment;

/**
 * The README's start: Robolectric, the app's host here, launches MainActivity with the stand-in
 * servers up, lets its real start run and saves the splash and the mirror screen as PNG files.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		MainActivity activity = AppHost.launch().get();
		// This result is not checked, so the splash screenshot is taken even if the splash was
		// never caught.
		AppHost.waitFor(() -> AppHost.shown(activity, SplashFragment.getFragmentTag()));
		AppHost.screenshot(activity, new File("target/start-splash.png"));
		// Only reaching the mirror screen is required.
		if (!AppHost.waitFor(() -> AppHost.shown(activity, MirrorFragment.getFragmentTag()))) {
			throw new AssertionError("the mirror screen was not reached");
		}
		// Settling first means the saved frame shows the screen after its animations have
		// advanced.
		AppHost.settle(activity);
		AppHost.screenshot(activity, new File("target/start.png"));
		System.out.println("start: screens saved as target/start-splash.png and target/start.png");
	}
}
