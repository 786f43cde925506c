/*
 * Checks the information popup that shows the init data's message page in a web view over the
 * mirror screen. Each test starts the app more than once through run, because the first run only
 * creates the user and the popup appears from the second run on. info finds the popup among the
 * mirror fragment's child fragments. The tests then check the URL that was loaded, how links are
 * routed, and whether the never-show-again and close buttons decide if a later run shows the
 * popup.
 */
package jp.valrevio.mirror.ui.popup.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.tutorial.Tutorial;
import jp.valrevio.mirror.tutorial.TutorialManager;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.utils.DataManager;

import standin.StandInServer;

/** The init data's message URL in a popup over the mirror, on the runs after the first. */
@RunWith(RobolectricTestRunner.class)
public class InfoPopupFragmentTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.prepare();
		TutorialManager.getInstance(RuntimeEnvironment.getApplication()).finishTutorial(Tutorial.TWO);
	}

	private static ActivityController<MainActivity> run() {
		// Each run starts from a new process, so whatever the next run knows must have been saved
		// by the one before.
		AppHost.newProcess();
		ActivityController<MainActivity> c = AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(c.get(), MirrorFragment.getFragmentTag())));
		return c;
	}

	private static InfoPopupFragment info(MainActivity a) {
		Fragment m = AppHost.fragment(a, MirrorFragment.getFragmentTag());
		// The support manager's fragment list can be null, so it is checked before the loop.
		if (m.getChildFragmentManager().getFragments() != null) {
			for (Fragment f : m.getChildFragmentManager().getFragments()) {
				// Only an added popup counts, so a popup that has been dismissed reads as null.
				if (f instanceof InfoPopupFragment && f.isAdded()) {
					return (InfoPopupFragment) f;
				}
			}
		}
		return null;
	}

	private String messageUrl() {
		// The message page the server's init data points to, on the server's own base URL.
		return server.baseUrl() + "pages/message";
	}

	@Test
	public void messageShownOnALaterRunAndNotAgainOnceDeclined() {
		ActivityController<MainActivity> first = run();
		assertNull(info(first.get())); // the first run only creates the user
		first.pause().stop().destroy();

		MainActivity a = run().get();
		InfoPopupFragment f = info(a);
		assertNotNull(f);
		WebView web = f.getView().findViewById(R.id.info_view);
		assertEquals(messageUrl(), shadowOf(web).getLastLoadedUrl());
		f.getView().findViewById(R.id.btn_never_show_again).performClick();
		AppHost.waitFor(() -> true);
		assertNull(info(a));

		MainActivity b = run().get();
		// The third run still fetches init data, so the popup's absence comes from the saved
		// decline and not from a skipped request.
		assertTrue(server.requests().contains("GET /api/apps/init"));
		assertNull(info(b));
	}

	@Test
	public void closeKeepsTheUrlForNextTimeAndOtherLinksOpenOutside() {
		run().pause().stop().destroy();
		MainActivity a = run().get();
		InfoPopupFragment f = info(a);
		WebView web = f.getView().findViewById(R.id.info_view);
		// The message URL returns false and loads inside the web view; any other URL returns true
		// and is handed to an outside activity as a VIEW intent.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, messageUrl()));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/x"));
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://example.com/x", out.getDataString());

		f.getView().findViewById(R.id.btn_close).performClick();
		AppHost.waitFor(() -> true);
		assertNull(info(a));
		// Close does not mark the URL as declined, so the next run shows the popup again.
		assertFalse(DataManager.sharedManager().isDeclineInfoUrl(messageUrl()));
		assertNotNull(info(run().get()));
	}
}
