/*
 * Drives ZeroContentsClient against the server that AppHost.prepare starts. It checks the user
 * record the server stores, the shared ZeroContentsUser the client fills in, and the URLs the
 * client builds. setUp sets the client up with user key u1, the name zeromirror and design type
 * pink, and all three reappear in the requests and URL paths below. result starts a call and pumps
 * the main looper until a listener has added something to got.
 */
package jp.valrevio.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.valrevio.contents.listener.OnCreateUserListener;
import jp.valrevio.contents.listener.OnShowUserListener;
import jp.valrevio.contents.listener.OnUpdateUserListener;
import jp.valrevio.contents.model.ZeroContentsUser;
import jp.valrevio.contents.model.ZeroContentsUser.Bloodgroup;
import jp.valrevio.contents.model.ZeroContentsUser.Sex;
import jp.valrevio.mirror.AppHost;
import standin.StandInServer;

/** The fortune contents client against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZeroContentsClientTest {

	private StandInServer server;
	private ZeroContentsClient contents;
	/**
	 * Listener results: result clears this before each call and returns only the first entry.
	 */
	private final List<Object> got = new ArrayList<>();

	@Before
	public void setUp() {
		server = AppHost.prepare();
		contents = ZeroContentsClient.getSharedClient();
		contents.setupZeroContentsClient("ck", "cs", "u1", "zeromirror", RuntimeEnvironment.getApplication());
		contents.setCurrentDesignType("pink");
	}

	@After
	public void tearDown() {
		// ZeroContentsClient is not among the singletons that AppHost.newProcess drops, so without
		// this reset the design type would carry into later tests.
		contents.setCurrentDesignType("");
	}

	/**
	 * AppHost.waitFor gives up after 300 looper steps; the assertion then fails with "no
	 * callback".
	 */
	private Object result(Runnable call) {
		got.clear();
		call.run();
		assertTrue("no callback", AppHost.waitFor(() -> !got.isEmpty()));
		return got.get(0);
	}

	@Test
	public void createShowAndUpdateUser() {
		assertEquals("created", result(() -> contents.createUser(new OnCreateUserListener() {
			public void onSuccess() { got.add("created"); }
		}, "u1", "zeromirror", "19900115", "1", "2")));
		// The server stores blood group and sex as numbers, although createUser was handed the
		// strings "1" and "2".
		Map<String, Object> stored = server.contentsUser("u1");
		assertEquals("19900115", stored.get("birthday"));
		assertEquals(1, stored.get("blood_group"));
		assertEquals(2, stored.get("sex"));

		ZeroContentsUser user = ZeroContentsUser.getSharedUser();
		// The shared user is new after setUp, so the birthday is null until showUser fills it in.
		// The listener's argument is ignored, and the shared user is what gets checked.
		assertNull(user.getBirthday());
		result(() -> contents.showUser(new OnShowUserListener() {
			public void onSuccess(ZeroContentsUser u) { got.add("shown"); }
		}, "u1"));
		assertEquals("19900115", user.getBirthday());
		assertEquals(Bloodgroup.A, user.getBloodgroup());
		assertEquals(Sex.FEMALE, user.getSex());

		OnUpdateUserListener update = new OnUpdateUserListener() {
			public void onSuccess(ZeroContentsUser u) { got.add("updated"); }
			public void onFailure(int code, String body) { got.add(code); }
		};
		// A successful update changes both the server record and the shared user.
		assertEquals("updated", result(() -> contents.updateUser(update, "u1", "zeromirror", "20000229", "4", "1")));
		assertEquals(4, server.contentsUser("u1").get("blood_group"));
		assertEquals(Bloodgroup.AB, user.getBloodgroup());
		assertEquals(Sex.MALE, user.getSex());
		assertEquals("20000229", user.getBirthday());

		// A failed update reports its HTTP status through onFailure: a four-digit birthday gives
		// 400 and an unknown user gives 404. In both cases the shared user keeps the last good
		// birthday.
		assertEquals(400, result(() -> contents.updateUser(update, "u1", "zeromirror", "2000", "4", "1")));
		assertEquals(404, result(() -> contents.updateUser(update, "nobody", "zeromirror", "20000229", "4", "1")));
		assertEquals("20000229", user.getBirthday());
	}

	@Test
	public void fortuneUrls() {
		String base = server.baseUrl() + "contents/fortunetelling/zeromirror/";
		String first = contents.getFortunetellingUrl();
		// a Gregorian yyyyMMdd birthday, not an era year
		assertTrue(first, first.matches(java.util.regex.Pattern.quote(base + "default/pink/") + "20\\d{6}/[1-4]"));
		assertEquals(first, contents.getFortunetellingDefaultUrl());
		assertEquals(base + "input_user_info/pink/u1", contents.getInputUserInfoUrl());

		ZeroContentsUser user = ZeroContentsUser.getSharedUser();
		user.setBirthday("19900115");
		user.setBloodgroup(Bloodgroup.O);
		// A birthday and blood group alone still give the default URL; only once sex is also set
		// does the client switch to the rich path, here ending in 3 with blood group O.
		assertEquals(first, contents.getFortunetellingUrl());
		user.setSex(Sex.MALE);
		assertEquals(base + "rich/pink/19900115/3", contents.getFortunetellingUrl());

		user.setUserKey("");
		// An empty user key gives null, not a URL with an empty last segment.
		assertNull(contents.getInputUserInfoUrl());
	}

	@Test
	public void webViewClientTakesItsLinksAndSharesTheirText() {
		WebView view = new WebView(RuntimeEnvironment.getApplication());
		ZACWebViewClient client = new ZACWebViewClient(null);
		// A link in the hook input scheme is consumed, and the view loads the shared client's
		// input-user-info URL instead.
		assertTrue(client.shouldOverrideUrlLoading(view, ZACWebViewClient.hookInputScheme + "://"));
		assertEquals(contents.getInputUserInfoUrl(), shadowOf(view).getLastLoadedUrl());
		Intent share = client.createShareIntent(ZACWebViewClient.hookShareScheme + "://?share_text=&subcontents_type=1");
		// Even with an empty share_text, the shared text starts with the prefix for
		// subcontents_type=1, with nothing between its brackets.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("今日の仕事運は『』|"));
	}
}
