/*
 * Checks that MainActivity keeps logTimer null while LOG_MEMORY_FLG is off, both after launch and
 * after a pause and resume. It then runs a single MemoryLogTask by hand and checks the MEMORY log
 * line it produces.
 */
package jp.valrevio.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import jp.valrevio.mirror.config.Define;

/**
 * The memory log. Define.LOG_MEMORY_FLG is a compile-time constant, off in this build, so the
 * timer itself cannot be seen running: what is checked is that none runs, and what one tick does.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryLogTest {

	@Test
	public void noTimerWhileOffAndATickLogsTheHeap() {
		AppHost.prepare();
		ActivityController<MainActivity> app = AppHost.launch();
		assertEquals(false, Define.LOG_MEMORY_FLG);
		assertNull(ReflectionHelpers.getField(app.get(), "logTimer"));
		app.pause().resume();
		assertNull(ReflectionHelpers.getField(app.get(), "logTimer"));

		ShadowLog.clear();
		// run only posts to the handler, so nothing is logged until the main looper idles.
		new MemoryLogTask(app.get(), new Handler(Looper.getMainLooper())).run();
		assertTrue("handed to the handler's thread", ShadowLog.getLogsForTag("MEMORY").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MEMORY");
		assertEquals(1, logs.size());
		// The line has to be exactly four labelled whole numbers.
		Matcher m = Pattern.compile("free:(\\d+) / used:(\\d+) / total:(\\d+) / max:(\\d+)").matcher(logs.get(0).msg);
		assertTrue(logs.get(0).msg, m.matches());
		long free = Long.parseLong(m.group(1)), used = Long.parseLong(m.group(2)), total = Long.parseLong(m.group(3));
		// total differs from free plus used by at most 1, does not exceed max, and free is
		// positive.
		assertTrue(Math.abs(total - free - used) <= 1 && total <= Long.parseLong(m.group(4)) && free > 0);
	}
}
