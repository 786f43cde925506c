/*
 * Drives the help screen, a WebView reached from settings, and its link handling. setUp walks the
 * drawer to settings and then to help, and keeps the WebView. The tests hand URLs straight to its
 * WebViewClient: mailto links must be handled by starting a mail intent, or by showing a toast
 * when no app takes it, and other links are left to the page. The locale is set to US before the
 * app starts and restored afterwards.
 */
package jp.valrevio.mirror.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.settings.SettingsFragment;
import jp.valrevio.mirror.utils.DataManager;

/** Help, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpFragmentTest {

	private static final String HELP = HelpFragment.getFragmentTag();
	private static final String SETTINGS = SettingsFragment.getFragmentTag();
	private final Context context = RuntimeEnvironment.getApplication();
	private final Locale locale = Locale.getDefault();
	private MainActivity activity;
	private WebView web;

	@Before
	public void setUp() {
		// Set before prepare and startTo, so the drawer is built with the US rows.
		Locale.setDefault(Locale.US); // the drawer's settings row is at 4 outside JP
		AppHost.prepare();
		AppHost.tutorialSeen();
		activity = AppHost.startTo(MirrorFragment.getFragmentTag());
		shadowOf((ListView) activity.findViewById(R.id.slide_menu_list)).performItemClick(4);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, SETTINGS)));
		activity.findViewById(R.id.layout_help_and_inquiry).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, HELP)));
		web = (WebView) AppHost.fragment(activity, HELP).getView().findViewById(R.id.detail_view);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void helpPageMailLinkAndClose() throws Exception {
		AppHost.settle(activity);
		AppHost.screenshot(activity, new File("target/a18-help.png"));
		assertEquals(context.getString(R.string.help_url), shadowOf(web).getLastLoadedUrl());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@mirror.example"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mirror.example", mail.getDataString());
		assertEquals(context.getString(R.string.help_mail_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		String userId = DataManager.sharedManager().userId();
		assertFalse(userId.isEmpty());
		// The mail body must end with the app version, OS release, brand, model and the non-empty
		// user id, one per line in this order.
		assertTrue(body, body.endsWith("アプリバージョン：1.0.0\nOSバージョン：" + Build.VERSION.RELEASE
				+ "\nメーカー：" + Build.BRAND + "\n機種：" + Build.MODEL + "\nユーザーID：" + userId));

		// The close menu item must pop help off the stack, not just hide it.
		shadowOf(activity).clickMenuItem(R.id.option_menu_close);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, SETTINGS)));
		assertNull(AppHost.fragment(activity, HELP));
	}

	@Test
	public void aMailLinkWithoutAMailAppShowsAnError() {
		// With activity checking on, starting an intent that no activity resolves fails, which is
		// the case the error toast covers.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@mirror.example"));
		assertEquals(context.getString(R.string.help_mail_error), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.shown(activity, HELP));
	}

	@Test
	public void otherLinksStayInThePageAndBackStepsThroughIt() {
		// Returning false lets the WebView load the link itself, and no activity is started.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://help.mirror.example/faq"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Two history entries make goBack possible, so the first back press is used by the WebView
		// rather than by the screen.
		shadowOf(web).pushEntryToHistory(context.getString(R.string.help_url)); // the page, then a link followed
		shadowOf(web).pushEntryToHistory("https://help.mirror.example/faq");
		activity.onBackPressed();
		AppHost.waitFor(() -> true);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(AppHost.shown(activity, HELP));
		// With the page's own back step already used, the next press leaves help for settings.
		activity.onBackPressed();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, SETTINGS)));
	}
}
