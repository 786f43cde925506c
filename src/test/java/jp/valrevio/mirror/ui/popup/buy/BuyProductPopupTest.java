/*
 * Drives the upgrade purchase popup that a locked effect opens on the effect screen, and checks
 * what each of its buttons leads to. setUp walks from the mirror through the drawer to the effect
 * screen and taps a locked effect. It then keeps that screen's child fragment manager, which tap
 * and alertTitle both search by tag. A purchase is answered by queuing a product id on
 * InAppBillingService before the buy button is tapped. The result alert and DataManager's purchase
 * record are then checked, including after a new process reloads the record from storage.
 */
package jp.valrevio.mirror.ui.popup.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.android.vending.billing.InAppBillingService;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.ui.effect.EffectFragment;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.popup.alertdialog.ProgressDialogFragment;
import jp.valrevio.mirror.utils.DataManager;

/** The buy popup, opened by a locked effect: buy, reward, cancel. */
@RunWith(RobolectricTestRunner.class)
public class BuyProductPopupTest {

	private MainActivity activity;
	private FragmentManager fm;

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.tutorialSeen();
		activity = AppHost.startTo(MirrorFragment.getFragmentTag());
		AppHost.drawerRow(activity, R.string.menu_effect, EffectFragment.getFragmentTag());
		// Tapping this effect adds the upgrade_popup fragment under the effect screen, so every
		// test starts with that popup open.
		activity.findViewById(R.id.effect_cafe).performClick();
		AppHost.settle(activity);
		// The popup and its alerts are children of the effect fragment, not of the activity, so
		// every tag lookup in this class goes through this manager.
		fm = AppHost.fragment(activity, EffectFragment.getFragmentTag()).getChildFragmentManager();
	}

	private void tap(String tag, int id) {
		// If no fragment has this tag, the lookup returns null and the chained call throws, so a
		// missing popup fails the test at once.
		fm.findFragmentByTag(tag).getView().findViewById(id).performClick();
		AppHost.settle(activity);
	}

	@Test
	public void aSecondProgressDialogDismissesTheFirst() {
		ProgressDialogFragment first = ProgressDialogFragment.show(activity, R.string.progress_loading);
		AppHost.settle(activity);
		ProgressDialogFragment second = ProgressDialogFragment.show(activity, R.string.progress_loading);
		AppHost.settle(activity);
		// Showing a second progress dialog removes the first, so only the newer one stays
		// attached.
		assertFalse(first.isAdded());
		assertTrue(second.isAdded());
	}

	private String alertTitle() {
		Fragment alert = fm.findFragmentByTag("alert_dialog");
		// Returns null when no alert is attached, so a test can assert that a tap produced neither
		// a success nor a failure alert.
		return alert == null ? null : ((TextView) alert.getView().findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void aDeliveredPurchaseRecordsTheUpgradeAndShowsSuccess() {
		// Queues the answer for the next purchase flow, so it must come before the tap that starts
		// that flow.
		InAppBillingService.deliverNextPurchase("mirror_upgrade");
		tap("upgrade_popup", R.id.upgrade_buy_top);

		assertEquals(activity.getString(R.string.upgrade_success_title_buy), alertTitle());
		assertTrue(DataManager.sharedManager().didBuy("mirror_upgrade"));
		tap("alert_dialog", R.id.btn_positive);
		assertNull(fm.findFragmentByTag("alert_dialog"));
		// saved: a later run knows it
		AppHost.newProcess();
		// After the new process, DataManager is set up again from the activity's context, so the
		// check below reads only what was stored.
		DataManager.initialize(activity);
		assertTrue(DataManager.sharedManager().didBuy("mirror_upgrade"));
	}

	@Test
	public void aRefusedPurchaseOrAnotherProductRecordsNothing() {
		// No purchase was queued here, so the buy flow ends in the failure alert and nothing is
		// recorded.
		tap("upgrade_popup", R.id.upgrade_buy_bottom);
		assertEquals(activity.getString(R.string.upgrade_failure_title), alertTitle());
		assertFalse(DataManager.sharedManager().didBuy("mirror_upgrade"));
		tap("alert_dialog", R.id.btn_positive);

		// a purchase answered for another product is not this popup's
		InAppBillingService.deliverNextPurchase("other_product");
		tap("upgrade_popup", R.id.upgrade_buy_top);
		// No alert of either kind appears for the other product's result.
		assertNull(alertTitle());
		assertFalse(DataManager.sharedManager().didBuy("mirror_upgrade"));
		assertFalse(DataManager.sharedManager().didBuy("other_product"));
	}

	@Test
	public void rewardAsksForTheOfferWallAndCancelCloses() {
		tap("upgrade_popup", R.id.upgrade_reward_top);
		String userId = DataManager.sharedManager().userId();
		assertFalse(userId.isEmpty());
		// The reward button's only checked trace is this log line, which carries the saved user id
		// and the upgrade's product id as the scenario; no purchase is recorded for it.
		assertTrue(ShadowLog.getLogsForTag("metaps").stream()
				.anyMatch(l -> l.msg.startsWith("launchOfferWall userId=" + userId + " scenario=mirror_upgrade")));
		assertFalse(DataManager.sharedManager().didBuy("mirror_upgrade"));

		tap("upgrade_popup", R.id.upgrade_cancel_bottom);
		// Cancel removes the popup from the child manager.
		assertNull(fm.findFragmentByTag("upgrade_popup"));
	}
}
