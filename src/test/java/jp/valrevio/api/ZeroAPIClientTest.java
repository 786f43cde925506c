/*
 * Drives ZeroAPIClient through its listener callbacks against the server from AppHost.prepare,
 * then checks both the callback values and what the server recorded. Each test starts with a fresh
 * client keyed "ck"/"cs" at version 7 and creates its own user through newUser. The helper result
 * clears the shared got list, runs the call, waits until a callback adds to it and returns the
 * first entry; listeners add either success values or the failure's status code, so one
 * assertEquals checks either outcome.
 */
package jp.valrevio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.valrevio.api.listener.*;
import jp.valrevio.api.model.InitData;
import jp.valrevio.api.model.LockStatus;
import jp.valrevio.api.model.Product;
import jp.valrevio.api.model.User;
import jp.valrevio.mirror.AppHost;
import standin.StandInServer;

/** The app API client against the stand-in, as a library user calls it. */
@RunWith(RobolectricTestRunner.class)
public class ZeroAPIClientTest {

	private StandInServer server;
	private ZeroAPIClient api;
	/**
	 * Shared by every listener; the unlock success path adds two entries to it.
	 */
	private final List<Object> got = new ArrayList<>();

	@Before
	public void setUp() {
		server = AppHost.prepare();
		api = new ZeroAPIClient();
		api.setOAuthConsumer("ck", "cs");
		api.setAppVersion(7);
	}

	/** Waits for the listener's result (success value(s) or the failure's status code). */
	private Object result(Runnable call) {
		got.clear();
		call.run();
		// If the callback that fires is a listener method the anonymous class does not override,
		// nothing is added and this times out with "no callback".
		assertTrue("no callback", AppHost.waitFor(() -> !got.isEmpty()));
		return got.get(0);
	}

	private String newUser() {
		User u = (User) result(() -> api.createUser(new OnCreateUserListener() {
			public void onSuccess(User user) { got.add(user); }
		}));
		return u.getId();
	}

	@Test
	public void createAndShowUser_signedWithVersion() {
		List<String> auth = new ArrayList<>();
		HttpRequestInterceptor sent = (req, ctx) -> auth.add(String.valueOf(req.getFirstHeader("Authorization")));
		// ZeroAPIClient.client is static and shared, so the header-recording interceptor is
		// removed right after newUser to keep later requests out of auth.
		DefaultHttpClient http = (DefaultHttpClient) ZeroAPIClient.client.getHttpClient();
		http.addRequestInterceptor(sent);
		String id = newUser();
		http.removeRequestInterceptorByClass(sent.getClass());
		// The returned id must be the last user key the server created.
		assertEquals(server.userKeys().get(server.userKeys().size() - 1), id);
		Map<String, String> p = server.lastParams("POST /api/users");
		assertEquals("7", p.get("version"));
		assertEquals("android", p.get("client"));
		// Only the first recorded header is checked: an OAuth header with consumer key "ck" and
		// HMAC-SHA1 signing.
		assertTrue(auth.get(0), auth.get(0).startsWith("Authorization: OAuth ") && auth.get(0).contains("oauth_consumer_key=\"ck\"")
				&& auth.get(0).contains("HMAC-SHA1"));

		// Points are added on the server side, so showUser must fetch 5 from it.
		server.addPoints(id, 5);
		User shown = (User) result(() -> api.showUser(new OnShowUserListener() {
			public void onSuccess(User user) { got.add(user); }
		}, id));
		assertEquals(id, shown.getId());
		assertEquals(5, shown.getPoint());
		assertEquals("7", server.lastParams("GET /api/users/" + id).get("version"));

		// An unknown id reaches onFailure with 404.
		assertEquals(404, result(() -> api.showUser(new OnShowUserListener() {
			public void onFailure(int code, String error) { got.add(code); }
		}, "nobody")));
	}

	@Test
	public void lockUnlockAndDownload() throws Exception {
		String id = newUser();
		LockStatus st = (LockStatus) result(() -> api.checkLockStatus(new OnCheckLockStatusListener() {
			public void onSuccess(LockStatus s) { got.add(s); }
		}, id, "mirror_upgrade"));
		// A new user has 0 points against a price of 300, so the product is locked and short of
		// points.
		assertTrue(st.isNeedToUnlock() && st.isNotEnoughPoint() && !st.isUnlocked());
		assertEquals(300, st.getProduct().getPoint());
		assertEquals(id, st.getUser().getId());

		OnDownloadProductListener download = new OnDownloadProductListener() {
			public void onSuccess(InputStream in) {
				try { got.add(new String(in.readAllBytes(), StandardCharsets.UTF_8)); } catch (Exception e) { got.add(e); }
			}
			public void onFailure(int code, String error) { got.add(code); }
		};
		// Downloading before unlocking is refused with 403.
		assertEquals(403, result(() -> api.downloadProduct(download, id, "mirror_upgrade")));

		OnUnlockProductListener unlock = new OnUnlockProductListener() {
			public void onSuccess(User u, Product p) { got.add("unlocked"); got.add(u); }
			// onEnoughPoint is the path taken here with too few points; the text records both
			// numbers, 0 and 300.
			public void onEnoughPoint(User u, Product p) { got.add("too few points " + u.getPoint() + "/" + p.getPoint()); }
			public void onFailure(int code, String error) { got.add(code); }
		};
		assertEquals("too few points 0/300", result(() -> api.unlockProduct(unlock, id, "mirror_upgrade")));
		// The refused unlock granted nothing on the server.
		assertTrue(server.productKeys(id).isEmpty());

		// 320 points pay for the 300-point product and leave 20, which the returned user must
		// show.
		server.addPoints(id, 320);
		assertEquals("unlocked", result(() -> api.unlockProduct(unlock, id, "mirror_upgrade")));
		// got holds "unlocked" then the user, so the user sits at index 1.
		User u = (User) got.get(1);
		assertEquals(20, u.getPoint());
		assertEquals(List.of("mirror_upgrade"), u.getProductKeys());
		assertEquals("7", server.lastParams("POST /api/products/unlock").get("version"));

		// After unlocking, the download succeeds and its stream is read whole as UTF-8 text.
		assertEquals("mirror_upgrade: unlocked\n", result(() -> api.downloadProduct(download, id, "mirror_upgrade")));
		assertEquals(404, result(() -> api.unlockProduct(unlock, id, "no_such_product")));
	}

	@Test
	public void messageHelpInitDataAndProducts() {
		String id = newUser();
		String base = server.baseUrl();
		assertEquals(base + "pages/message", result(() -> api.checkMessage(new OnCheckMessageListener() {
			public void onSuccess(String url) { got.add(url); }
		}, id, 3)));
		// checkMessage's third argument goes out as version, so "3" is recorded instead of the
		// client's 7.
		assertEquals("3", server.lastParams("GET /api/messages").get("version"));

		String help = (String) result(() -> api.getHelp(new OnGetHelpListener() {
			public void onSuccess(String body) { got.add(body); }
		}));
		assertEquals(base + "pages/help", help);

		InitData init = (InitData) result(() -> api.getInitData(new OnGetInitDataListener() {
			public void onSuccess(InitData d) { got.add(d); }
		}, id));
		assertEquals(id, init.getUser().getId());
		assertEquals(base + "pages/message", init.getMessageUrl());
		// The menu ad URL comes back as an empty string, not null.
		assertEquals("", init.getMenuAdUrl());
		assertEquals(404, result(() -> api.getInitData(new OnGetInitDataListener() {
			public void onFailure(int code, String error) { got.add(code); }
		}, "nobody")));

		@SuppressWarnings("unchecked")
		List<Product> products = (List<Product>) result(() -> api.getInAppProducts(new OnGetInAppProductsListener() {
			public void onSuccess(List<Product> list) { got.add(list); }
		}));
		assertEquals(1, products.size());
		Product p = products.get(0);
		assertEquals("mirror_upgrade", p.getKey());
		assertEquals("¥100", p.getPrice());
		assertTrue(p.isVisiblePrice());
		assertEquals("アップグレードする", p.getActionText());
	}

	@Test
	public void storeChecksAnsweredUnpaid() {
		String id = newUser();
		OnVerifySignatureListener verify = new OnVerifySignatureListener() {
			public void onSuccess(User u) { got.add(u); }
			public void onFailure(int code, String error) { got.add(code); }
		};
		// Both signature checks are answered 402, yet their parameters are still recorded.
		assertEquals(402, result(() -> api.verifySignature(verify, id, "mirror_upgrade", "sig", "{\"orderId\":\"1\"}")));
		assertEquals("sig", server.lastParams("POST /api/users/verify_signature").get("signature"));
		assertEquals(402, result(() -> api.verifyAmazonSignature(verify, id, "amzn", "mirror_upgrade", "ENTITLED", "tok", true)));
		Map<String, String> p = server.lastParams("POST /api/users/verify_receipt_amazon");
		// The boolean true is sent as the text "True".
		assertEquals("True", p.get("rvs_production_mode"));
		assertEquals("tok", p.get("purchase_token"));
		// Neither failed check gives the user a product.
		assertTrue(server.productKeys(id).isEmpty());
	}

	@Test
	public void registerAndUnregisterGcm() {
		String id = newUser();
		OnRegisterGcmListener register = new OnRegisterGcmListener() {
			public void onSuccess() { got.add("ok"); }
			public void onFailure(int code, String error) { got.add(code); }
		};
		assertEquals("ok", result(() -> api.registerGcm(register, id, "reg-1")));
		assertEquals("reg-1", server.gcmRegistrationId(id));
		// An empty registration id is rejected with 400.
		assertEquals(400, result(() -> api.registerGcm(register, id, "")));
		assertEquals("ok", result(() -> api.unregisterGcm(new OnUnregisterGcmListener() {
			public void onSuccess() { got.add("ok"); }
		}, id)));
		// Unregistering clears the stored id to null.
		assertNull(server.gcmRegistrationId(id));
	}
}
