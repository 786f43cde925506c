/*
 * Shows an upgrade dialog for one product SKU, offering a store purchase, a free reward offer
 * wall, or cancel. show() puts the sku into the fragment arguments, and onActivityCreated reads it
 * back before it styles the buttons and fills in the price. A purchase is sent through the shared
 * IABManager with iabCallback. A successful result for this sku is added to DataManager and
 * written, then a success alert is shown. A failed purchase shows a failure alert instead.
 */
package jp.valrevio.mirror.ui.popup.buy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorDialogFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.ui.popup.alertdialog.AlertDialogFragment;
import jp.valrevio.mirror.ui.popup.alertdialog.AlertDialogParams;
import jp.valrevio.mirror.utils.DataManager;
import jp.valrevio.mirror.utils.IABManager;
import jp.valrevio.mirror.utils.callback.IABManagerCallback;

import net.metaps.sdk.Factory;

public class BuyProductPopupFragment extends ZeroMirrorDialogFragment {
    
    /**
     * Tag set on the success alert in both the real purchase path and debugUpgrade.
     */
    private static final int ALERT_TAG_BILLING_OK = 1;
    
    private DataManager dataMgr;
    private IABManager  iabMgr;
    
    /**
     * Null until onActivityCreated reads it from the arguments; it is compared with purchased
     * product ids and passed to the purchase request and the offer wall.
     */
    private String sku;
    
    /**
     * Passed to sendPurchaseReuquest on every buy tap, so results come back into this fragment's
     * fields.
     */
    private IABManagerCallback iabCallback = new IABManagerCallback() {
        
        @Override
        public void onSuccessPurchase(String productId, boolean isRestore) {
            // A success for any other product id is ignored. sku is always set here, because
            // purchases start only from a click after onActivityCreated has run.
            if (sku.equals(productId)) {
                dataMgr.addDidBuyProductId(productId);
                // The config is written right after the id is added, so the stored config already
                // includes the new product.
                dataMgr.writeConfig();
                
                AlertDialogParams params = new AlertDialogParams();
                params.setTitle(R.string.upgrade_success_title_buy);
                params.setMessage(R.string.upgrade_success_message);
                params.setPositive(R.string.ok);
                params.setTag(ALERT_TAG_BILLING_OK);
                AlertDialogFragment.show(getFragmentManager(), params);
            }
        }
        
        @Override
        public void onFailedPurchase() {
            AlertDialogParams params = new AlertDialogParams();
            params.setTitle(R.string.upgrade_failure_title);
            params.setMessage(R.string.upgrade_failure_message);
            params.setPositive(R.string.ok);
            AlertDialogFragment.show(getFragmentManager(), params);
        }
        
        // A cancel shows nothing, and the popup stays open so the user can choose again.
        @Override
        public void onCancelledPurchase() {
        }
    };
    
    /**
     * A call while a fragment tagged "upgrade_popup" already exists does nothing. It sends no
     * analytics event and shows no second popup.
     */
    public static void show(FragmentManager fm, String sku, String fragmentName) {
        // Setup arguments
        Bundle args = new Bundle();
        args.putString("sku", sku);
        args.putString("fragmentName", fragmentName);
        
        // Show popup
        if (fm.findFragmentByTag("upgrade_popup") == null) {
            Config.sendEvent("課金ポップアップ画面", "ポップアップ表示", "");
            BuyProductPopupFragment fragment = new BuyProductPopupFragment();
            fragment.setArguments(args);
            fragment.show(fm, "upgrade_popup");
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_fragment_popup_buy;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before super so the field is already set while the base class runs its own
        // onActivityCreated.
        sku = getArguments().getString("sku");
        
        super.onActivityCreated(savedInstanceState);
        
        dataMgr = DataManager.sharedManager();
        iabMgr = IABManager.sharedManager();
        
        // Setup buttons
        setupButton(R.id.upgrade_buy_top, R.drawable.button_blue, R.drawable.button_blue_touch);
        setupButton(R.id.upgrade_buy_bottom, R.drawable.button_blue, R.drawable.button_blue_touch);
        Button upgrade_buy_top = (Button) findViewById(R.id.upgrade_buy_top);
        Button upgrade_buy_bottom = (Button) findViewById(R.id.upgrade_buy_bottom);
        setupButton(R.id.upgrade_reward_top, R.drawable.button_pink, R.drawable.button_pink_touch);
        setupButton(R.id.upgrade_reward_bottom, R.drawable.button_pink, R.drawable.button_pink_touch);
        // The layout's default label is kept when no price is known. Otherwise the price is
        // formatted into upgrade_buy_button, and both buy buttons get the same text.
        if (!iabMgr.getSkuPriceUpgrade().isEmpty()) {
            String txt = getString(R.string.upgrade_buy_button, iabMgr.getSkuPriceUpgrade());
            upgrade_buy_top.setText(txt);
            upgrade_buy_bottom.setText(txt);
        }
        setupButton(R.id.upgrade_cancel_bottom, R.drawable.button_upgrade_white, R.drawable.button_upgrade_white_touch);
        
        // Hide debug button
        View debug = findViewById(R.id.upgrade_debug_bottom);
        
        // Hidden and also disabled, so this button can't be seen or tapped.
        debug.setVisibility(View.GONE);
        debug.setEnabled(false);
        
        TextView step4 = (TextView) findViewById(R.id.how_to_step_4_desc);
        step4.setText(getString(R.string.product_how_to_reward_step_4_desc, getString(R.string.app_name)));
    }
    
    /**
     * Records the sku through the debug list without calling writeConfig. It then closes the popup
     * and shows the same success alert as a real purchase.
     */
    private void debugUpgrade() {
        dataMgr.addDebugDidBuyProductId(sku);
        
        dismiss();
        
        AlertDialogParams params = new AlertDialogParams();
        params.setTitle(R.string.upgrade_success_title_buy);
        params.setMessage(R.string.upgrade_success_message);
        params.setPositive(R.string.ok);
        params.setTag(ALERT_TAG_BILLING_OK);
        AlertDialogFragment.show(getFragmentManager(), params);
    }
    
    @Override
    protected View.OnClickListener onClickButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top and bottom buttons of each kind share a case, so both behave the same.
                switch (v.getId()) {
                    case R.id.upgrade_reward_top:
                    case R.id.upgrade_reward_bottom:
                        Config.sendEvent("課金ポップアップ画面", "無料でアップグレード", "");
                        // Opens the offer wall with the user id and sku, and leaves the popup
                        // open.
                        Factory.launchOfferWall(getActivity(), dataMgr.userId(), sku);
                        break;
                    case R.id.upgrade_buy_top:
                    case R.id.upgrade_buy_bottom:
                        Config.sendEvent("課金ポップアップ画面", "購入してアップグレード", "");
                        // The result arrives later through iabCallback, and this popup is not
                        // dismissed here.
                        IABManager.sharedManager().sendPurchaseReuquest(sku, iabCallback);
                        break;
                    case R.id.upgrade_cancel_bottom:
                        Config.sendEvent("課金ポップアップ画面", "キャンセル", "");
                        // Only the cancel button closes the popup. The other paths leave it open
                        // or close it elsewhere.
                        BuyProductPopupFragment.this.dismiss();
                        break;
                    case R.id.upgrade_debug_bottom:
                        debugUpgrade();
                        break;
                }
            }
        };
    }
}
