/*
 * Checks when the review popup appears after the user fixes a theme, and what each of its three
 * buttons does. changeTheme pushes a theme's detail page over the mirror, taps fix and waits for
 * the mirror to come back. It then looks for the popup among the mirror's child fragments. The
 * tests count theme changes: the first change shows no popup, the second does, and the button
 * pressed decides whether it comes back on later changes.
 */
package jp.valrevio.mirror.ui.popup.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.tutorial.Tutorial;
import jp.valrevio.mirror.tutorial.TutorialManager;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.theme.detail.ThemeDetailFragment;

/** The review popup that theme changes bring up on the mirror screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPopupFragmentTest {

	private MainActivity a;

	@Before
	public void setUp() {
		AppHost.prepare();
		TutorialManager.getInstance(RuntimeEnvironment.getApplication()).finishTutorial(Tutorial.TWO);
		a = AppHost.startTo(MirrorFragment.getFragmentTag());
	}

	/** A theme fixed on its detail page, opened as the catalog's tap opens it. */
	private ReviewPopupFragment changeTheme(int id) {
		((ZeroMirrorFragment) AppHost.fragment(a, MirrorFragment.getFragmentTag()))
				.pushView(ThemeDetailFragment.newInstance(id), ThemeDetailFragment.getFragmentTag());
		assertTrue(AppHost.waitFor(() -> AppHost.shown(a, ThemeDetailFragment.getFragmentTag())));
		AppHost.fragment(a, ThemeDetailFragment.getFragmentTag()).getView().findViewById(R.id.theme_fix_button).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(a, MirrorFragment.getFragmentTag())));
		// Null when this change brought no popup.
		return review();
	}

	private ReviewPopupFragment review() {
		Fragment m = AppHost.fragment(a, MirrorFragment.getFragmentTag());
		if (m.getChildFragmentManager().getFragments() != null) {
			for (Fragment f : m.getChildFragmentManager().getFragments()) {
				if (f instanceof ReviewPopupFragment && f.isAdded()) {
					return (ReviewPopupFragment) f;
				}
			}
		}
		return null;
	}

	private void tap(ReviewPopupFragment f, int button) {
		f.getView().findViewById(button).performClick();
		AppHost.waitFor(() -> true);
		// Each button tapped through this helper must close the popup.
		assertNull(review());
	}

	@Test
	public void reviewOpensTheStoreReviewPage() {
		// The first change never asks for a review; the second one does.
		assertNull(changeTheme(1));
		ReviewPopupFragment f = changeTheme(2);
		assertNotNull(f);
		tap(f, R.id.btn_positive);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The positive button opens the app's store details page for a review as a VIEW intent.
		assertEquals("https://play.google.com/store/apps/details/?id=jp.valrevio.mirror&reviewId=0", store.getDataString());
		// After a review has been chosen, changes 3 and 4 bring no popup.
		for (int id = 3; id < 5; id++) {
			assertNull(changeTheme(id));
		}
	}

	@Test
	public void laterAsksAgainAndNeverDoesNot() {
		changeTheme(1);
		// Later skips the third change and asks again on the fourth.
		tap(changeTheme(2), R.id.btn_neutral);
		assertNull(changeTheme(3));
		tap(changeTheme(4), R.id.btn_negative);
		// Never starts no outside activity, and none of the later changes ask again.
		assertNull(shadowOf(a).getNextStartedActivity());
		for (int id = 6; id < 9; id++) {
			assertNull(changeTheme(id));
		}
	}
}
