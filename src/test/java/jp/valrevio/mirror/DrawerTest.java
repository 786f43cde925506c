/*
 * Launches MainActivity through AppHost to the mirror screen and works its slide menu by taps. In
 * Japan, rows 1 to 5 open mirror, divination, catalog, effect and settings. In the US there is no
 * divination row, so catalog, effect and settings are rows 2 to 4. The menu ad appears either as
 * an image from ASuiro or as a WebView page whose URL comes from init data. Other-app rows start
 * the installed app or else open its link. Screenshots go under target/.
 */
package jp.valrevio.mirror;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import jp.valrevio.mirror.ui.divination.DivinationFragment;
import jp.valrevio.mirror.ui.effect.EffectFragment;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.settings.SettingsFragment;
import jp.valrevio.mirror.ui.theme.ThemeCatalogFragment;
import jp.valrevio.mirror.ui.theme.detail.ThemeDetailFragment;
import jp.valrevio.mirror.utils.DataManager;
import standin.StandInServer;

/** The drawer, its menu ad and other apps: MainActivity's slide menu, with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
	/**
	 * This is captured when the test instance is built, before start changes the default, and
	 * tearDown puts it back.
	 */
	private final Locale oldLocale = Locale.getDefault();
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.prepare();
		// The logs are cleared so that the request and ad-log assertions see only this test's
		// traffic.
		server.clearLogs();
		// The tutorial is marked as seen in preferences before any launch, so the run starts past
		// it.
		AppHost.tutorialSeen();
	}

	@After
	public void tearDown() {
		Locale.setDefault(oldLocale);
	}

	static MainActivity start(Locale locale) {
		// The locale has to be set before launch; the row count checked right after start already
		// follows it.
		Locale.setDefault(locale);
		MainActivity a = AppHost.startTo(MirrorFragment.getFragmentTag());
		AppHost.settle(a);
		return a;
	}

	static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.slide_menu_list);
	}

	/** Opens the drawer, taps the row at position, waits for the screen of tag. */
	static void tap(MainActivity a, int position, String tag) {
		a.openSlideMenu();
		AppHost.settle(a);
		// The click goes by adapter position, after settle has let the drawer open.
		shadowOf(list(a)).performItemClick(position);
		assertTrue("screen " + tag, AppHost.waitFor(() -> AppHost.shown(a, tag)));
		AppHost.settle(a);
	}

	@Test
	public void rowsSwitchTheScreenInJapan() throws Exception {
		MainActivity a = start(Locale.JAPAN);
		tap(a, 3, ThemeCatalogFragment.getFragmentTag());
		tap(a, 4, EffectFragment.getFragmentTag());
		tap(a, 5, SettingsFragment.getFragmentTag());
		AppHost.screenshot(a, new File("target/t3-settings.png"));
		tap(a, 1, MirrorFragment.getFragmentTag());
		tap(a, 2, DivinationFragment.getFragmentTag());
		// Reaching the divination screen makes the app fetch the contents user for DataManager's
		// user id.
		assertTrue(server.requests().contains("GET /contents/api/user/" + DataManager.sharedManager().userId()));
	}

	@Test
	public void rowsShiftOutsideJapanAndBackKeyPerScreen() throws Exception {
		MainActivity a = start(Locale.US);
		assertEquals(5, list(a).getAdapter().getCount());
		tap(a, 3, EffectFragment.getFragmentTag());
		tap(a, 4, SettingsFragment.getFragmentTag());
		tap(a, 2, ThemeCatalogFragment.getFragmentTag());
		AppHost.screenshot(a, new File("target/t3-catalog-us.png"));
		tapTheme(a);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(a, ThemeDetailFragment.getFragmentTag())));
		// Back from the detail screen returns to the catalog without finishing, and a second back
		// on that top screen finishes the activity.
		a.onBackPressed();
		assertTrue("back from the detail", AppHost.waitFor(() -> AppHost.shown(a, ThemeCatalogFragment.getFragmentTag())));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue("back on a top screen ends the app", a.isFinishing());
		// Outside Japan, no request path contains /applink/.
		assertFalse(server.requests().toString().contains("/applink/"));
	}

	@Test
	public void menuAdImageFromASuiroLogsImpressionAndClick() throws Exception {
		MainActivity a = start(Locale.JAPAN);
		a.openSlideMenu();
		AppHost.settle(a);
		ImageView ad = (ImageView) a.findViewById(R.id.menu_view);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.detail_view).getVisibility());
		// The image the server supplies for the ad is 320 pixels wide.
		assertEquals(320, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
		AppHost.screenshot(a, new File("target/t3-drawer-ad.png"));
		// One impression is logged after the drawer has shown the ad, and its ad_id is sent as the
		// string "2901".
		assertTrue(AppHost.waitFor(() -> server.adLogs().size() == 1));
		assertEquals("impression", server.adLogs().get(0).get("type"));
		assertEquals("2901", server.adLogs().get(0).get("ad_id"));
		ad.performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// A tap opens the ad link with ACTION_VIEW and adds a second log entry of type click.
		assertEquals(server.baseUrl() + "pages/ad_29", link.getDataString());
		assertTrue(AppHost.waitFor(() -> server.adLogs().size() == 2));
		assertEquals("click", server.adLogs().get(1).get("type"));
	}

	@Test
	public void menuAdUrlFromInitDataShowsThatPage() throws Exception {
		// The first start creates the user. newProcess drops the singletons but keeps saved
		// preferences, so the second start runs as a returning user and receives init data.
		start(Locale.JAPAN); // first run: the user is created
		AppHost.newProcess();
		// The server fills in {base} with its own base URL, as the later assertion shows; the
		// finally block clears it so other tests get the image ad again.
		server.setMenuAdUrl("{base}pages/ad_29");
		try {
			MainActivity a = start(Locale.JAPAN); // a later run: init data hands out the URL
			// The page is checked after the drawer has been opened, closed and opened again.
			a.openSlideMenu();
			AppHost.settle(a);
			a.closeSlideMenu();
			AppHost.settle(a);
			a.openSlideMenu();
			AppHost.settle(a);
			WebView web = (WebView) a.findViewById(R.id.detail_view);
			assertEquals(View.VISIBLE, web.getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.menu_view).getVisibility());
			assertEquals(server.baseUrl() + "pages/ad_29", shadowOf(web).getLastLoadedUrl());
			// a link inside that page opens outside, and the ad page stays
			String other = server.baseUrl() + "pages/app_clock";
			// A link inside the ad page is consumed by the page's client and started as an outside
			// activity.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
			assertEquals(other, shadowOf(a).getNextStartedActivity().getDataString());
		} finally {
			server.setMenuAdUrl("");
		}
	}

	@Test
	public void otherAppRowsLaunchTheInstalledAppElseItsLink() throws Exception {
		MainActivity a = start(Locale.JAPAN);
		ListView list = list(a);
		// The app rows arrive after launch, so the count reaches 9 only once they are loaded.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 9));
		a.openSlideMenu();
		// The list is scrolled to the end so that the last rows are laid out. ListView children
		// are only the visible rows, so row 7 is found at 7 minus the first visible position.
		list.setSelection(8);
		AppHost.settle(a);
		View row = list.getChildAt(7 - list.getFirstVisiblePosition());
		assertEquals("時計もかわいくきせかえ", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("きせかえ時計", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		assertTrue("icon", AppHost.waitFor(() -> icon.getDrawable() != null));
		AppHost.settle(a);
		AppHost.screenshot(a, new File("target/t3-drawer-apps.png"));

		// The app is not installed, so row 7 opens its link with ACTION_VIEW.
		shadowOf(list).performItemClick(7);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(server.baseUrl() + "pages/app_clock", store.getDataString());

		String pkg = "jp.valrevio.standin.memo";
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The package is installed and a launcher ResolveInfo is added for it, so the package
		// manager can resolve a launch intent for that package.
		pm.installPackage(info);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		pm.addResolveInfoForIntent(main, ri);
		shadowOf(list).performItemClick(8);
		Intent launch = shadowOf(a).getNextStartedActivity();
		// Row 8 now starts that package's component, and the mirror screen stays resumed behind
		// it.
		assertEquals(pkg, launch.getComponent().getPackageName());
		assertTrue(AppHost.shown(a, MirrorFragment.getFragmentTag()));
	}

	/**
	 * Sends a down and an up event 50 ms apart at the center of the grid's second child, as a
	 * finger tap would.
	 */
	static void tapTheme(MainActivity a) {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.recycler_view);
		View item = grid.getChildAt(1);
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
