/*
 * Drives the theme catalog grid, the theme detail pager and the themes that stay locked until the
 * upgrade is bought. touch sends raw down, move and up events through the window's decor view.
 * openDetail opens the catalog from the drawer when needed, scrolls until the wanted grid child is
 * fully in view and taps it. page maps the pager's position to a theme id through ThemeManager's
 * sorted list, so assertions use theme ids. Fixing a theme is checked through ThemeManager's
 * current theme, the change counter in Config, the back stack and the mirror's background
 * drawable.
 */
package jp.valrevio.mirror.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.android.vending.billing.InAppBillingService;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.theme.ThemeManager;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.settings.SettingsFragment;
import jp.valrevio.mirror.ui.theme.detail.ThemeDetailFragment;

/** The theme catalog, the theme detail and the themes locked until the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	private static final String CATALOG = ThemeCatalogFragment.getFragmentTag();
	private static final String DETAIL = ThemeDetailFragment.getFragmentTag();
	private static final String MIRROR = MirrorFragment.getFragmentTag();
	private MainActivity activity;

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.tutorialSeen();
		activity = AppHost.startTo(MIRROR);
	}


	private RecyclerView grid() {
		return (RecyclerView) activity.findViewById(R.id.recycler_view);
	}

	/** Touches the view's centre, drags by dy (the grid scrolls by half of it) and lifts. */
	private void touch(View view, float dy) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		// The view's centre in window coordinates, which is where the decor view expects events.
		float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		// All events share the down time t, so they form one gesture; with a dy of 0 only down and
		// up are sent, which is a plain tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dy != 0) {
			// Two moves, first half way and then the full distance, so the gesture reads as a drag
			// rather than a jump.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		AppHost.settle(activity);
	}

	/** From the drawer, the catalog's grid position of a theme tapped: its detail. */
	private ThemeDetailFragment openDetail(int row) {
		if (!AppHost.shown(activity, CATALOG)) {
			AppHost.drawerRow(activity, R.string.menu_kisekae, CATALOG);
		}
		// row is a child index that counts headers too. With headers at 0 and 6, children 1 to 5
		// hold themes 1 to 5 and children 7 to 11 hold themes 6 to 10.
		View thumbnail = grid().getChildAt(row);
		// The thumbnail reference is fixed, but its bottom is read again on each pass; each pass
		// drags up by 200 until the thumbnail is inside the visible area.
		while (thumbnail.getBottom() > grid().getScrollY() + grid().getHeight()) {
			touch(grid(), -200);
		}
		touch(thumbnail, 0);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, DETAIL)));
		AppHost.settle(activity);
		return (ThemeDetailFragment) AppHost.fragment(activity, DETAIL);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		AppHost.settle(activity);
	}

	private int page() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.theme_detail_pager);
		return ThemeManager.getInstance(activity).getSortedThemeIdList().get(pager.getCurrentItem());
	}

	private String title() {
		return activity.getTitle().toString();
	}

	private boolean shows(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int background(View view, int id) {
		ImageView image = (ImageView) view.findViewById(id);
		// Uses the image's drawable when set and its background otherwise, then returns the
		// resource id that drawable was created from.
		return shadowOf(image.getDrawable() != null ? image.getDrawable() : image.getBackground()).getCreatedFromResId();
	}

	@Test
	public void drawerThemesRowShowsCategoriesInAGridAndATapOpensTheDetail() {
		AppHost.drawerRow(activity, R.string.menu_kisekae, CATALOG);
		RecyclerView grid = grid();
		// a header per category (2) and a thumbnail per theme (10)
		assertEquals(12, grid.getChildCount());
		assertEquals(R.drawable.header_room, background(grid.getChildAt(0), R.id.theme_header_image));
		assertEquals(R.drawable.theme_bedroom_00000, background(grid.getChildAt(1), R.id.theme_image));
		assertEquals(R.drawable.header_nature, background(grid.getChildAt(6), R.id.theme_header_image));
		assertEquals(R.drawable.theme_flower_00000, background(grid.getChildAt(11), R.id.theme_image));
		// three columns: themes 1-3 share a line, theme 4 starts the next
		int width = grid.getWidth();
		assertEquals(width, grid.getChildAt(0).getWidth());
		assertEquals(grid.getChildAt(1).getTop(), grid.getChildAt(3).getTop());
		// The third column starts at 2 * (width / 3) with integer division; a width of 480, for
		// example, gives 320.
		assertEquals(2 * (width / 3), grid.getChildAt(3).getLeft());
		assertEquals(0, grid.getChildAt(4).getLeft());
		assertTrue(grid.getChildAt(4).getTop() > grid.getChildAt(3).getTop());

		openDetail(8);
		// Child 8 comes after the second header at 6, so it is theme 7.
		assertEquals(7, page());
		assertEquals("自然", title());
	}

	@Test
	public void onlyAPlainTapOnAThumbnailOpensADetail() {
		AppHost.drawerRow(activity, R.string.menu_kisekae, CATALOG);
		RecyclerView grid = grid();
		// a header is no theme
		touch(grid.getChildAt(6), 0);
		assertFalse(AppHost.shown(activity, DETAIL));
		// a drag that scrolls the grid and lifts over the same thumbnail is no tap
		touch(grid.getChildAt(4), -60);
		// The grid did scroll, which shows that the gesture was a drag; lifting over the thumbnail
		// still opened nothing.
		assertTrue(grid.getScrollY() > 0);
		assertFalse(AppHost.shown(activity, DETAIL));
		assertTrue(AppHost.shown(activity, CATALOG));
	}

	@Test
	public void fixSavesTheThemeCountsItAndReturnsToTheMirrorShowingIt() {
		openDetail(8);
		// Next moves from theme 7 to theme 8.
		tap(R.id.next_theme_button);
		assertEquals(8, page());
		tap(R.id.theme_fix_button);

		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, MIRROR)));
		assertEquals(8, ThemeManager.getInstance(activity).getCurrentSettingTheme().getId());
		// One successful fix counts as one theme change.
		assertEquals(1, Config.getChangeThemeCount());
		// The catalog and detail entries are all popped, leaving the mirror at the bottom.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		Fragment mirror = AppHost.fragment(activity, MIRROR);
		assertEquals(R.drawable.theme_mountain_00000, background(mirror.getView(), R.id.background_view));
	}

	@Test
	public void arrowsHideAtTheEndsAndTheTitleFollowsThePage() {
		openDetail(2);
		assertTrue(shows(R.id.prev_theme_button));
		tap(R.id.prev_theme_button);
		assertEquals(1, page());
		// On the first theme, the previous arrow is hidden and the next arrow shows.
		assertFalse(shows(R.id.prev_theme_button));
		assertTrue(shows(R.id.next_theme_button));
		assertEquals("お部屋", title());

		// the action bar's back arrow
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, CATALOG)));
		openDetail(10);
		tap(R.id.next_theme_button);
		// Child 10 is theme 9, and one step forward reaches the last theme, 10, where the next
		// arrow hides.
		assertEquals(10, page());
		assertFalse(shows(R.id.next_theme_button));
		for (int i = 0; i < 5; i++) {
			tap(R.id.prev_theme_button);
		}
		// Five steps back from 10 land on theme 5, which sits before the second header, so the
		// title returns to the first category's.
		assertEquals(5, page());
		assertEquals("お部屋", title());
	}

	@Test
	public void aDetailUnderAnotherScreenSurvivesTwoRecreations() {
		ActivityController<MainActivity> controller = AppHost.launch();
		activity = controller.get();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, MIRROR)));
		// Settings is pushed over the detail, so the detail stays in the back stack without a view
		// through both recreations.
		openDetail(8).pushView(SettingsFragment.newInstance(), SettingsFragment.getFragmentTag());
		AppHost.settle(activity);
		controller.recreate();
		controller.recreate(); // the detail, restored without a view, saves its state again
		activity = controller.get();
		// Popping settings brings back the restored detail, which must still show theme 7.
		activity.getSupportFragmentManager().popBackStack();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, DETAIL)));
		assertEquals(7, page());
	}

	@Test
	public void themes5And10OpenTheBuyPopupUntilTheUpgradeIsBought() {
		ThemeDetailFragment detail = openDetail(5);
		FragmentManager fm = detail.getChildFragmentManager();
		// Theme 5 is opened directly; theme 10 is reached by stepping next from wherever the
		// previous pass left the pager.
		for (int theme : new int[] { 5, 10 }) {
			while (page() != theme) {
				tap(R.id.next_theme_button);
			}
			tap(R.id.theme_fix_button);
			assertNotNull(fm.findFragmentByTag("upgrade_popup"));
			assertTrue(AppHost.shown(activity, DETAIL));
			// While locked, fixing only opens the popup: the current theme stays 6, unchanged from
			// the start, and the change count stays 0.
			assertEquals(6, ThemeManager.getInstance(activity).getCurrentSettingTheme().getId());
			assertEquals(0, Config.getChangeThemeCount());
			// Only theme 5's popup is cancelled; theme 10's popup stays open for the purchase
			// below.
			if (theme == 5) {
				fm.findFragmentByTag("upgrade_popup").getView().findViewById(R.id.upgrade_cancel_bottom).performClick();
				AppHost.settle(activity);
			}
		}

		// bought through the popup
		InAppBillingService.deliverNextPurchase("mirror_upgrade");
		fm.findFragmentByTag("upgrade_popup").getView().findViewById(R.id.upgrade_buy_top).performClick();
		AppHost.settle(activity);
		// The success alert is closed first, and then the popup itself is cancelled.
		fm.findFragmentByTag("alert_dialog").getView().findViewById(R.id.btn_positive).performClick();
		fm.findFragmentByTag("upgrade_popup").getView().findViewById(R.id.upgrade_cancel_bottom).performClick();
		AppHost.settle(activity);
		assertNull(fm.findFragmentByTag("upgrade_popup"));
		// With the upgrade bought, fixing theme 10, still on the page, applies it and returns to
		// the mirror.
		tap(R.id.theme_fix_button);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, MIRROR)));
		assertEquals(10, ThemeManager.getInstance(activity).getCurrentSettingTheme().getId());

		// a later run keeps the upgrade: theme 5 applies at once
		AppHost.newProcess();
		activity = AppHost.startTo(MIRROR);
		openDetail(5);
		// In a new process the saved upgrade unlocks theme 5 straight away, with no popup.
		tap(R.id.theme_fix_button);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, MIRROR)));
		assertEquals(5, ThemeManager.getInstance(activity).getCurrentSettingTheme().getId());
	}
}
