/*
 * Follows app start-up from MainActivity through the splash screen to the mirror screen against a
 * local HTTP server. A first run registers a new user with POST /api/users, saves its id and
 * schedules the reminder. Later runs send the saved id to GET /api/apps/init and take the message
 * URL and purchased products from the answer. When the app's own preferences file is lost,
 * start-up calls the lock status endpoint instead. Failure is tested by routing the API client
 * through a proxy on a closed port, which makes the splash show a connection-error alert with
 * retry and skip buttons. Helpers filter the server's request log to API calls and read the newest
 * user key the server created.
 */
package jp.valrevio.mirror.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import jp.valrevio.api.ZeroAPIClient;
import jp.valrevio.api.internal.OAuthAsyncHttpClient;
import jp.valrevio.api.listener.OnUnlockProductListener;
import jp.valrevio.api.model.Product;
import jp.valrevio.api.model.User;
import jp.valrevio.contents.model.ZeroContentsUser;
import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.utils.DataManager;
import jp.valrevio.mirror.utils.ReminderReceiver;
import jp.valrevio.mirror.utils.ZmApiClient;
import standin.StandInServer;

/** The start, from MainActivity through the splash to the mirror screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashFragmentTest {

	private static final String MIRROR = MirrorFragment.getFragmentTag();
	private final Context context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.prepare();
		// Clears the log so that only requests made during the test are counted.
		server.clearLogs();
	}

	@Test
	public void firstRunCreatesUserAndLaterRunReusesIt() throws Exception {
		MainActivity activity = AppHost.launch().get();
		AppHost.waitFor(() -> AppHost.shown(activity, SplashFragment.getFragmentTag()));
		AppHost.screenshot(activity, new File("target/a1-splash.png"));
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, MIRROR)));
		String id = DataManager.sharedManager().userId();
		// The saved id is the newest user key the server created.
		assertEquals(lastUser(), id);
		// A first run makes exactly one API call.
		assertEquals(Arrays.asList("POST /api/users"), apiRequests());
		assertEquals(id, ZeroContentsUser.getSharedUser().getUserKey());
		ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(ReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// A first run schedules the reminder for hour 13.
		assertEquals(13, at.get(Calendar.HOUR_OF_DAY));

		// A new process with storage kept must not create another user; it only fetches init data
		// for the saved id.
		AppHost.newProcess();
		server.clearLogs();
		AppHost.startTo(MIRROR);
		assertEquals(id, DataManager.sharedManager().userId());
		assertEquals(Arrays.asList("GET /api/apps/init"), apiRequests());
		assertEquals(id, server.lastParams("GET /api/apps/init").get("user_id"));
		assertEquals(server.baseUrl() + "pages/message", DataManager.sharedManager().infoUrl());
		assertEquals("", DataManager.sharedManager().menuAdsUrl()); // the stand-in's init data has none
		assertFalse(DataManager.sharedManager().didBuy("mirror_upgrade"));
	}

	@Test
	public void upgradeUnlockedOnServerIsGrantedByInitDataAndLockStatus() {
		AppHost.startTo(MIRROR);
		String id = DataManager.sharedManager().userId();
		// Points are added on the server first, and the unlock call below then succeeds, as the
		// wait confirms.
		server.addPoints(id, 300);
		// A one-element array lets the anonymous listener set the flag that the wait polls.
		boolean[] unlocked = new boolean[1];
		ZmApiClient.sharedClient().unlockProduct(new OnUnlockProductListener() {
			@Override
			public void onSuccess(User user, Product product) {
				unlocked[0] = true;
			}
		}, id, "mirror_upgrade");
		assertTrue(AppHost.waitFor(() -> unlocked[0]));

		// a later run: the init data lists the product; the grant is saved
		AppHost.newProcess();
		AppHost.startTo(MIRROR);
		// The grant comes from the init data's product list alone, because nothing was bought on
		// this device.
		assertTrue(DataManager.sharedManager().didBuy("mirror_upgrade"));
		AppHost.newProcess();
		// Reloading DataManager from storage shows that the grant was saved, not just held in
		// memory.
		DataManager.initialize(context);
		assertTrue(DataManager.sharedManager().didBuy("mirror_upgrade"));

		// the app's own file lost, the id kept in the default preferences: the lock status grants it
		context.getSharedPreferences("data_manager", Context.MODE_PRIVATE).edit().clear().commit();
		AppHost.newProcess();
		server.clearLogs();
		AppHost.startTo(MIRROR);
		// With data_manager emptied, start-up makes the lock status call as its only API request,
		// and the user id comes back unchanged.
		assertEquals(Arrays.asList("GET /api/products/check_lock_status"), apiRequests());
		assertEquals(id, DataManager.sharedManager().userId());
		assertTrue(DataManager.sharedManager().didBuy("mirror_upgrade"));
	}

	@Test
	public void failedCallShowsConnectionErrorWithRetryAndSkip() throws Exception {
		// no connection to the API: its client's requests go to a dead port
		HttpParams http = ((OAuthAsyncHttpClient) ReflectionHelpers.getStaticField(ZeroAPIClient.class, "client")).getHttpClient().getParams();
		int dead;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		http.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", dead));
		MainActivity activity;
		try {
			activity = AppHost.launch().get();
			Fragment alert = alert(activity);
			assertEquals(context.getString(R.string.connection_error_title), ((TextView) alert.getView().findViewById(R.id.title)).getText().toString());
			lookAt(((DialogFragment) alert).getDialog().getWindow().getDecorView(), "target/a1-error.png");
			// The alert sits over the splash, which stays on screen while the call has failed.
			assertTrue(AppHost.shown(activity, SplashFragment.getFragmentTag()));
		} finally {
			// Removed in finally so that a failure above does not leave the shared client pointing
			// at the closed port for later tests.
			http.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
		// yes: the call is made again, now answered
		alert(activity).getView().findViewById(R.id.btn_positive).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, MIRROR)));
		// Only the retried call reached the server; the call through the closed port never
		// arrived.
		assertEquals(Arrays.asList("POST /api/users"), apiRequests());
		assertEquals(lastUser(), DataManager.sharedManager().userId());

		// a later run with a user the server does not know: init data fails; yes asks again, no goes on
		context.getSharedPreferences("data_manager", Context.MODE_PRIVATE).edit().putString("user_id", "gone").commit();
		AppHost.newProcess();
		server.clearLogs();
		MainActivity later = AppHost.launch().get();
		alert(later).getView().findViewById(R.id.btn_positive).performClick();
		// Waits until the retry has reached the server, as the second init request, before the
		// alert is looked up again.
		AppHost.waitFor(() -> apiRequests().size() == 2);
		alert(later).getView().findViewById(R.id.btn_negative).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(later, MIRROR)));
		assertEquals(Arrays.asList("GET /api/apps/init", "GET /api/apps/init"), apiRequests());
		// Skipping leaves the message URL empty.
		assertEquals("", DataManager.sharedManager().infoUrl());
	}

	@Test
	public void leavingDuringTheSplashHoldsTheMirrorUntilBack() {
		ActivityController<MainActivity> app = AppHost.launch();
		// The user is created before the pause, so only the move to the mirror is still pending.
		assertTrue(AppHost.waitFor(() -> !DataManager.sharedManager().userId().isEmpty()));
		app.pause();
		// Three seconds of main-looper time pass while paused, and the mirror must not be added
		// before resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(AppHost.fragment(app.get(), MIRROR));
		app.resume();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(app.get(), MIRROR)));
	}

	private static Fragment alert(MainActivity activity) {
		Fragment[] found = new Fragment[1];
		AppHost.waitFor(() -> {
			Fragment splash = AppHost.fragment(activity, SplashFragment.getFragmentTag());
			found[0] = splash == null ? null : splash.getChildFragmentManager().findFragmentByTag("alert_dialog");
			// Waits until the alert exists and is resumed, so that its view is ready for button
			// taps.
			return found[0] != null && found[0].isResumed();
		});
		assertNotNull("connection-error alert", found[0]);
		return found[0];
	}

	private static void lookAt(View view, String file) throws Exception {
		// Each side is at least 1, since createBitmap rejects a zero width or height, which a view
		// that has not been laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private String lastUser() {
		List<String> keys = server.userKeys();
		// Throws if the server created no user.
		return keys.get(keys.size() - 1);
	}

	private List<String> apiRequests() {
		List<String> api = new ArrayList<>();
		for (String r : server.requests()) {
			// Keeps only API calls, in entries such as "GET /api/apps/init", and drops page
			// requests.
			if (r.contains(" /api/")) {
				api.add(r);
			}
		}
		return api;
	}
}
