/*
 * Exercises ASuiroClient under Robolectric: each call finishes asynchronously, so the test polls
 * the server's recorded logs, or the listener's collected results, with AppHost.waitFor until the
 * expected count appears. setUp takes the server from AppHost.prepare, clears earlier logs and
 * builds a fresh client, so the counts start at zero in each test.
 */
package jp.co.tordalix.a.suiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.tordalix.a.suiro.listener.OnGetAdListener;
import jp.co.tordalix.a.suiro.model.ASuiroAd;
import jp.valrevio.mirror.AppHost;
import standin.StandInServer;

/** The A-SUIRO ad client against the stand-in (no Play services here: no advertising id). */
@RunWith(RobolectricTestRunner.class)
public class ASuiroClientTest {

	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private ASuiroClient asuiro;

	@Before
	public void setUp() {
		server = AppHost.prepare();
		server.clearLogs();
		asuiro = new ASuiroClient();
	}

	@Test
	public void setupAndPurchaseLogs() {
		asuiro.setup(context, "p1", "user-1");
		assertTrue(AppHost.waitFor(() -> server.userInfoLogs().size() == 1));
		Map<String, String> log = server.userInfoLogs().get(0);
		assertEquals("p1", log.get("project_id"));
		assertEquals("user-1", log.get("app_user_id"));
		assertEquals("1", log.get("login"));
		assertEquals("android", log.get("os"));
		assertEquals(java.util.Locale.getDefault().getLanguage(), log.get("language"));
		assertNull(log.get("idfa"));

		asuiro.sendPurchaseLog(context, "p1", "100", "JPY", "user-1");
		assertTrue(AppHost.waitFor(() -> server.userInfoLogs().size() == 2));
		log = server.userInfoLogs().get(1);
		assertEquals("100", log.get("purchase_value"));
		assertEquals("JPY", log.get("purchase_currency"));
		// A purchase log leaves login unset, which tells it apart from the setup log that sent
		// "1".
		assertNull(log.get("login"));

		// With an empty project id, setup must send no user info log; waiting for the ad log first
		// gives any such request time to arrive before the count is checked to still be 2.
		asuiro.setup(context, "", "user-1");
		asuiro.sendAdImp(context, "2901", "29");
		assertTrue(AppHost.waitFor(() -> server.adLogs().size() == 1));
		assertEquals(2, server.userInfoLogs().size());
	}

	@Test
	public void adImpressionAndClickLogs() {
		asuiro.sendAdImp(context, "2901", "29");
		assertTrue(AppHost.waitFor(() -> server.adLogs().size() == 1));
		asuiro.sendAdClick(context, "2901", "29");
		assertTrue(AppHost.waitFor(() -> server.adLogs().size() == 2));
		List<Map<String, String>> logs = server.adLogs();
		// Map equality checks the whole parameter set, so any extra or missing parameter on the
		// impression fails.
		assertEquals(Map.of("ad_id", "2901", "ad_frame_id", "29", "log_type", "0", "type", "impression"), logs.get(0));
		assertEquals("click", logs.get(1).get("type"));
	}

	@Test
	public void getAdvertisement() {
		// A copy-on-write list lets the callback's add and the waitFor poll touch it without a
		// shared lock.
		List<Object> got = new CopyOnWriteArrayList<>();
		OnGetAdListener listener = new OnGetAdListener() {
			public void onSuccess(ASuiroAd ad) { got.add(ad); }
			// A failure adds only its status code, so get(0) is either an ASuiroAd or an Integer.
			public void onFailure(int code, String body) { got.add(code); }
		};
		asuiro.getAdvertisement(listener, context, "29");
		assertTrue(AppHost.waitFor(() -> !got.isEmpty()));
		ASuiroAd ad = (ASuiroAd) got.get(0);
		assertEquals(2901, ad.getAdId());
		// Image and link URLs come back absolute, built on the server's base URL.
		assertEquals(server.baseUrl() + "images/ad_29.png", ad.getImageUrl());
		assertEquals(server.baseUrl() + "pages/ad_29", ad.getLinkUrl());

		got.clear();
		// The server answers 404 for frame "99", which reaches onFailure.
		asuiro.getAdvertisement(listener, context, "99");
		assertTrue(AppHost.waitFor(() -> !got.isEmpty()));
		assertEquals(404, got.get(0));
	}
}
