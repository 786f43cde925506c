/*
 * Drives the Japan-only fortune screen, a WebView fed by the StandInServer, and its profile input
 * screen. openFortune reaches the fortune through the drawer. links fetches the served page itself
 * to learn its hrefs, and follow hands one of them to the WebView's client, which must handle it.
 * The tests check what the app requests from the server (user lookup, POST for a new profile, PUT
 * for a change) and which URL the fortune loads afterwards. The server's logs are cleared before
 * each test, so requests() holds only that test's calls.
 */
package jp.valrevio.mirror.ui.divination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.utils.DataManager;
import standin.StandInServer;

/** The fortune and the profile input (Japan only), from the drawer's fortune row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FortuneTest {
	/**
	 * Captured when the test object is built so that tearDown can restore the JVM-wide default
	 * locale changed by setUp.
	 */
	private final Locale oldLocale = Locale.getDefault();
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.prepare();
		server.clearLogs();
		AppHost.tutorialSeen();
		// The fortune row exists only for Japan, so the locale is set before any screen is built.
		Locale.setDefault(Locale.JAPAN);
	}

	@After
	public void tearDown() {
		Locale.setDefault(oldLocale);
	}

	/** Starts the app and taps the drawer's fortune row. */
	private MainActivity openFortune() {
		MainActivity a = AppHost.startTo(MirrorFragment.getFragmentTag());
		AppHost.settle(a);
		a.openSlideMenu();
		AppHost.settle(a);
		// Position 2 of the drawer list is the fortune row under the Japanese locale.
		shadowOf((ListView) a.findViewById(R.id.slide_menu_list)).performItemClick(2);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(a, DivinationFragment.getFragmentTag())));
		AppHost.settle(a);
		return a;
	}

	private static WebView web(MainActivity a) {
		return (WebView) AppHost.fragment(a, DivinationFragment.getFragmentTag()).getView().findViewById(R.id.divination_webview);
	}

	private static String loaded(MainActivity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/** The links of the page at url, as the stand-in serves it. */
	private static List<String> links(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Each href value is collected in page order; &amp; is turned back into & because the
			// attribute text is HTML-escaped.
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<String> out = new ArrayList<>();
			while (m.find()) {
				out.add(m.group(1).replace("&amp;", "&"));
			}
			return out;
		}
	}

	private static void follow(MainActivity a, String link) {
		WebView w = web(a);
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link)); // handled, not loaded as is
	}

	private void gotoInput(MainActivity a) throws Exception {
		List<String> l = links(loaded(a));
		// The second-to-last link on the page leads to the profile input screen.
		follow(a, l.get(l.size() - 2));
		assertTrue(AppHost.waitFor(() -> AppHost.shown(a, InputUserInfoFragment.getFragmentTag())));
		AppHost.settle(a);
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pick(MainActivity a, int row, int item) {
		a.findViewById(row).performClick();
		// The row's click is expected to show a list dialog; clickOnItem picks by zero-based
		// position.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
	}

	@Test
	public void fortuneLoadsDefaultUrlAndHandlesItsLinks() throws Exception {
		MainActivity a = openFortune();
		String key = DataManager.sharedManager().userId();
		// Opening the fortune first looks the user up by the app's user id.
		assertTrue(server.requests().contains("GET /contents/api/user/" + key));
		String url = loaded(a);
		assertTrue(url, url.startsWith(server.baseUrl() + "contents/fortunetelling/zero-mirror-android/default/"));
		AppHost.screenshot(a, new File("target/t3-fortune.png"));

		List<String> l = links(url);
		String share = l.get(3); // subcontents_type=3
		follow(a, share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Pulls the raw, still URL-encoded share_text value from the link; it is decoded below
		// before being compared with the start of the shared text.
		String said = share.replaceAll(".*share_text=([^&]*)&.*", "$1");
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("今日の恋愛運は『" + URLDecoder.decode(said, "UTF-8") + "』"));

		follow(a, l.get(l.size() - 1)); // back to the start
		assertTrue(loaded(a).startsWith(server.baseUrl() + "contents/fortunetelling/zero-mirror-android/default/"));

		gotoInput(a);
		// The input screen is above the fortune in the back stack, so one back returns to it and
		// the next one ends the activity.
		a.onBackPressed(); // back key on the input screen: the fortune again
		assertTrue(AppHost.waitFor(() -> AppHost.shown(a, DivinationFragment.getFragmentTag())));
		a.onBackPressed(); // back key on the fortune: the app ends
		assertTrue(a.isFinishing());
	}

	@Test
	public void profileInputCreatesTheUserThenTheFortuneIsRich() throws Exception {
		MainActivity a = openFortune();
		gotoInput(a);
		pick(a, R.id.sex_row, 0);
		a.findViewById(R.id.birthday_row).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based: 3 means April, hence 1995年4月12日 on screen and 19950412
		// on the server.
		date.updateDate(1995, 3, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The stored values are the list positions plus one: sex item 0 becomes sex 1, and blood
		// group item 3 (AB) becomes blood_group 4.
		pick(a, R.id.bloodgroup_row, 3);
		assertEquals("男性", text(a, R.id.sex_select));
		assertEquals("1995年4月12日", text(a, R.id.birthday_select));
		assertEquals("AB型", text(a, R.id.bloodgroup_select));
		AppHost.screenshot(a, new File("target/t3-input.png"));

		a.findViewById(R.id.post_button).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(a, DivinationFragment.getFragmentTag())));
		String key = DataManager.sharedManager().userId();
		assertTrue(server.requests().contains("POST /contents/api/user"));
		Map<String, Object> u = server.contentsUser(key);
		assertEquals("19950412", u.get("birthday"));
		assertEquals(4, u.get("blood_group"));
		assertEquals(1, u.get("sex"));
		// After the POST, the fortune switches from the default page to the rich page, whose path
		// ends in birthday and blood group.
		assertTrue(loaded(a), loaded(a).matches(".*/fortunetelling/zero-mirror-android/rich/\\w+/19950412/4"));
	}

	@Test
	public void laterRunLooksTheUserUpAndAnUpdateChangesIt() throws Exception {
		AppHost.startTo(MirrorFragment.getFragmentTag()); // first run: the app user is created
		String key = DataManager.sharedManager().userId();
		// the profile was registered before, e.g. on an earlier install
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "contents/api/user").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("user_key=" + key + "&app_key=zero-mirror-android&birthday=19880702&blood_group=2&sex=2").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		// A fresh process drops the app's in-memory state, so the rich URL below can only come
		// from looking the profile up on the server.
		AppHost.newProcess();

		MainActivity a = openFortune();
		assertTrue(loaded(a), loaded(a).matches(".*/rich/\\w+/19880702/2"));
		gotoInput(a);
		assertEquals("女性", text(a, R.id.sex_select));
		assertEquals("1988年7月2日", text(a, R.id.birthday_select));
		assertEquals("B型", text(a, R.id.bloodgroup_select));
		// Item 2 is blood_group 3, one more than the position, as in the POST test.
		pick(a, R.id.bloodgroup_row, 2);
		server.clearLogs();
		a.findViewById(R.id.post_button).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(a, DivinationFragment.getFragmentTag())));
		// The list holds exactly one request, so an existing profile is updated with a PUT and no
		// second POST is made.
		assertEquals(List.of("PUT /contents/api/user/" + key), server.requests());
		assertEquals(3, server.contentsUser(key).get("blood_group"));
		assertEquals(2, server.contentsUser(key).get("sex"));
		assertTrue(loaded(a), loaded(a).matches(".*/rich/\\w+/19880702/3"));
	}
}
