/*
 * Checks AppLinkNetClient.getMenuItem against the server from AppHost.prepare: a known app name
 * yields the parsed menu list, and an unknown one reaches onFailure with 404. The listener puts
 * either the list or the status code into one list, which AppHost.waitFor polls until a callback
 * has run.
 */
package jp.co.tordalix.app.link.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.tordalix.app.link.net.listener.OnGetMenuItemListener;
import jp.co.tordalix.app.link.net.model.MenuItem;
import jp.valrevio.mirror.AppHost;
import standin.StandInServer;

/** The app-link menu items from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkNetClientTest {

	@Test
	public void getMenuItem() {
		StandInServer server = AppHost.prepare();
		AppLinkNetClient client = new AppLinkNetClient();
		List<Object> got = new ArrayList<>();
		OnGetMenuItemListener listener = new OnGetMenuItemListener() {
			public void onSuccess(List<MenuItem> items) { got.add(items); }
			public void onFailure(int code, String body) { got.add(code); }
		};
		client.getMenuItem(listener, "zeromirror");
		assertTrue(AppHost.waitFor(() -> !got.isEmpty()));
		// The cast is unchecked because got holds Object; if a failure code came back instead,
		// this line would throw ClassCastException rather than fail an assertion.
		@SuppressWarnings("unchecked")
		List<MenuItem> items = (List<MenuItem>) got.get(0);
		assertEquals(2, items.size());
		// The second of the two entries is checked, so parsing must hold past the first array
		// element.
		MenuItem memo = items.get(1);
		assertEquals("きせかえメモ", memo.getTitle());
		assertEquals("メモ帳をおしゃれに", memo.getCaption());
		assertEquals(server.baseUrl() + "pages/app_memo", memo.getLinkUrl());
		assertEquals("jp.valrevio.standin.memo", memo.getUrlScheme());
		assertEquals(server.baseUrl() + "images/icon_memo.png", memo.getIconUrl());

		// Cleared so that waitFor sees only the second call's result.
		got.clear();
		client.getMenuItem(listener, "unknown");
		assertTrue(AppHost.waitFor(() -> !got.isEmpty()));
		assertEquals(404, got.get(0));
	}
}
