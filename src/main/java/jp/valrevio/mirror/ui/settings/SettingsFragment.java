/*
 * Builds the settings screen: a reminder on/off switch, a reminder time row, help, the official
 * Twitter link and the app version. onActivityCreated reads the stored reminder flag into
 * isRemind, and then initView binds each of these rows to the single listener from onClickButton
 * and fills in their texts. The click handler keeps isRemind, the toggle's checked state and
 * Config's reminder flag in step, and updateReminderLayout shows or hides the time row from
 * isRemind. Help is pushed as a child fragment with the navigation drawer locked, and popView pops
 * it and unlocks the drawer at root level.
 */
package jp.valrevio.mirror.ui.settings;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.ui.help.HelpFragment;

public class SettingsFragment extends ZeroMirrorFragment {
    private static String TAG = "SettingsFragment";
    /** リマインダー設定（On=true, Off=false） */
    private boolean isRemind;
    /** リマインダーのボタン */
    private ToggleButton togglebtnReminder;
    /** リマインダーの設定時間 */
    private TextView textReminder;

    /**
     * Formats the picked time as zero-padded HH:mm, so 7 and 5 give "07:05", and stores it before
     * rescheduling. Later clicks split this string on ":" to rebuild the hour and minute. The
     * picker can only be reached while the time row is visible, which means the reminder is on.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String strTime = String.format("%02d:%02d", hourOfDay, minute);
            textReminder.setText(strTime);
            Config.setReminderTime(strTime);
            Config.setReminder(hourOfDay, minute);
        }
    };

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Google Analytics 画面情報をセット
        Config.sendScreenName("設定");

        // Actionbarの初期化
        activity.showActionBar();
        activity.setTitle(R.string.menu_settings);
        activity.setNavigationDrawerEnabled(true);
        activity.setNavigationDrawerSwipeEnabled(true);

        // This must be read before initView, because the toggle state and the row visibility are
        // set from it.
        isRemind = Config.isReminder();

        // 初期化
        initView();
    }

    /**
     * 初期化をします。
     */
    private void initView() {
        // 反映ボタン: リマインダー
        togglebtnReminder = (ToggleButton) findViewById(R.id.togglebtn_reminder);
        togglebtnReminder.setOnClickListener(onClickButton);
        // Builds a checked/unchecked drawable from the two switch images and sizes the toggle to
        // that drawable's minimum width and height, so the button matches the image.
        Drawable drawableReminderBtn = makeCheckStateListDrawable(R.drawable.switch_on, R.drawable.switch_off);
        setBackground(togglebtnReminder, drawableReminderBtn);
        RelativeLayout.LayoutParams reminderLp = (RelativeLayout.LayoutParams) togglebtnReminder
                .getLayoutParams();
        reminderLp.width = drawableReminderBtn.getMinimumWidth();
        reminderLp.height = drawableReminderBtn.getMinimumHeight();
        togglebtnReminder.setLayoutParams(reminderLp);
        // setChecked does not fire the click listener, so this only makes the toggle and isRemind
        // start out equal.
        togglebtnReminder.setChecked(isRemind);
        // リマインダー設定
        findViewById(R.id.layout_reminder).setOnClickListener(onClickButton);
        // updateReminderLayout relies on isRemind, which is already loaded at this point.
        updateReminderLayout();
        // リマインダー設定: 設定時間
        findViewById(R.id.layout_set_reminder).setOnClickListener(
                onClickButton);
        textReminder = (TextView) findViewById(R.id.text_set_reminder);
        textReminder.setText(Config.getReminderTime());

        // 「ヘルプ/お問い合わせ」
        findViewById(R.id.layout_help_and_inquiry).setOnClickListener(
                onClickButton);
        // 「公式Twitter」
        findViewById(R.id.layout_official_twitter).setOnClickListener(
                onClickButton);
        // バージョン情報
        TextView appVersionText = (TextView)findViewById(R.id.text_app_version);
        // getVersionName returns null if the package lookup fails.
        appVersionText.setText(getVersionName());
    }

    @Override
    protected View.OnClickListener onClickButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row shares this one listener, and the view id tells them apart.
                switch(v.getId()) {
                case R.id.layout_reminder:
                    // ボタンの表示を切り替え、そのまま下の処理へ続く
                    togglebtnReminder.setChecked(!togglebtnReminder.isChecked());
                // A tap on the toggle itself has already flipped its checked state before this
                // runs, and the row case flips it just above, so on both paths isRemind is flipped
                // once and again matches the toggle.
                case R.id.togglebtn_reminder:
                    isRemind = !isRemind;
                    Config.setIsReminder(isRemind);
                    updateReminderLayout();

                    // The stored time is "HH:mm", so "07:30" gives 7 and 30. Turning the reminder
                    // on schedules it at that time, and turning it off removes it.
                    String[] time = Config.getReminderTime().split(":");
                    if (isRemind) {
                        Config.setReminder(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
                    } else {
                        Config.removeReminder();
                    }
                    break;

                case R.id.layout_set_reminder:
                    String[] comps = Config.getReminderTime().split(":");
                    // Opens the picker at the stored time in 24-hour mode; the result arrives
                    // through onTimeSetListener.
                    new TimePickerDialog(activity, onTimeSetListener, Integer.parseInt(comps[0]), Integer.parseInt(comps[1]), true).show();
                    break;

                case R.id.layout_help_and_inquiry:
                    pushViewHelpFragment();
                    break;

                case R.id.layout_official_twitter:
                    // Opens the twitter_uri string with ACTION_VIEW, so any app that can show the
                    // link handles it.
                    Intent twitter =  new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_uri)));
                    startActivity(twitter);
                    break;
                }
            }
        };
    }

    /**
     * アプリバージョンを取得します。
     * @return アプリバージョン
     */
    private String getVersionName() {
        // versionName stays null when getPackageInfo throws NameNotFoundException.
        PackageManager packageManager = activity.getPackageManager();
        String versionName = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Lets other code send clicks through the same handling as this screen's rows.
     */
    public View.OnClickListener getOnClickButtonListener() {
        return onClickButton;
    }

    @Override
    protected String beforeView() {
        return null;
    }

    public static String getFragmentTag() {
        return TAG;
    }

    public void popView() {
        FragmentManager fm = getFragmentManager();
        // The count is taken before the pop. With 2 entries, index 1 is popped and the drawer
        // stays locked. With 1 entry, index 0 is popped and the drawer is unlocked again.
        boolean isRootLevel = fm.getBackStackEntryCount() <= 1;
        int beforeCnt = fm.getBackStackEntryCount()-1;
        fm.popBackStack(fm.getBackStackEntryAt(beforeCnt).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.activity.setNavigationDrawerEnabled(isRootLevel);
        this.activity.setNavigationDrawerSwipeEnabled(isRootLevel);
    }

    /**
     * ヘルプのFragmentを追加します。
     */
    private void pushViewHelpFragment() {
        final String tag = HelpFragment.getFragmentTag();
        // Reuses a help child fragment already registered under this tag, and creates one only if
        // none exists.
        Fragment fragment = findChildFragmentByTag(tag);
        if (fragment == null) {
            fragment = HelpFragment.newInstance();
        }

        // The drawer is locked while help is shown; popView unlocks it once the stack is back at
        // root level.
        this.activity.setNavigationDrawerEnabled(false);
        this.activity.setNavigationDrawerSwipeEnabled(false);
        pushView(fragment, tag);
    }

    /**
     * リマインダーの状態に合わせてレイアウトを更新します。
     */
    private void updateReminderLayout() {
        RelativeLayout reminderSetData = (RelativeLayout)findViewById(R.id.layout_set_reminder);
        View reminderSetDataUnderLine = findViewById(R.id.view_set_reminder_under_line);
        // GONE is used rather than INVISIBLE, so the hidden time row and its underline take up no
        // space.
        if (isRemind) {
            reminderSetData.setVisibility(View.VISIBLE);
            reminderSetDataUnderLine.setVisibility(View.VISIBLE);
        } else {
            reminderSetData.setVisibility(View.GONE);
            reminderSetDataUnderLine.setVisibility(View.GONE);
        }
    }

}
