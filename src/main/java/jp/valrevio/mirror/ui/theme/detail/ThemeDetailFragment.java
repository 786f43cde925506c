/*
 * Shows one theme at a time in a ViewPager over ThemeManager's sorted theme ids, with prev and
 * next buttons, and applies the shown theme when the fix button is pressed. onCreateView picks the
 * start page from the saved id or the argument id, and onActivityCreated sets the title and
 * fetches DataManager. Page changes retitle the screen and update the buttons. Pressing the fix
 * button either asks for the upgrade purchase, or saves the theme, records it, resets the
 * mirror-open count and returns to the mirror screen. The current page is kept in saved state as a
 * theme id.
 */
package jp.valrevio.mirror.ui.theme.detail;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.List;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.theme.ThemeManager;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.popup.buy.BuyProductPopupFragment;
import jp.valrevio.mirror.utils.DataManager;

public class ThemeDetailFragment extends ZeroMirrorFragment {

  private static String TAG = "ThemeDetailFragment";
  private static String KEY_ID = "id";

  private ThemeDetailAdapter mAdapter;
  private DataManager mDataMgr;
  private ViewPager mPager;
  private ImageButton mPrevButton;
  private ImageButton mNextButton;
  private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      ThemeManager themeManager = ThemeManager.getInstance(activity);
      List<Integer> themeIdList = themeManager.getSortedThemeIdList();
      int id = themeIdList.get(position);
      setThemeTitle(id);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // The buttons are refreshed when the pager begins settling, using the current item as it
      // stands at that moment.
      if (state == ViewPager.SCROLL_STATE_SETTLING) {
        setScrollButtonVisibility(mPager.getCurrentItem());
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
  };


  private View.OnClickListener mScrollButtonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.prev_theme_button:
          mPager.setCurrentItem(mPager.getCurrentItem() - 1);
          break;
        case R.id.next_theme_button:
          mPager.setCurrentItem(mPager.getCurrentItem() + 1);
          break;
        default:
          throw new IllegalStateException();
      }
    }
  };

    private View.OnClickListener mFixButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ThemeManager manager = ThemeManager.getInstance(getActivity().getApplicationContext());
            List<Integer> themeIdList = manager.getSortedThemeIdList();
            // The theme id comes from the pager's current position in the sorted list, which is
            // the same order the pager was built from.
            int selectedThemeTag = themeIdList.get(ThemeDetailFragment.this.mPager.getCurrentItem());

            // テーマ 5, 10 はアップグレード未購入なら購入を促す
            switch(selectedThemeTag){
                case 5:
                case 10:
                    // If the upgrade is already bought, control falls through into default and the
                    // theme is applied like any other.
                    if(!mDataMgr.didBuy("mirror_upgrade")) {

                        // 購入を促す
                        BuyProductPopupFragment.show(getChildFragmentManager(), "mirror_upgrade", TAG);
                        return;
                    }

                default:
                    manager.saveTheme(selectedThemeTag);

                    // 選択数をインクリメント
                    int count = Config.getChangeThemeCount();
                    Config.setChangeThemeCount(count + 1);

                    // テーマ選択イベントを送信
                    String file_name = manager.getCurrentSettingTheme().getFileName();
                    // The file name is read after saveTheme has run.
                    Config.sendEvent("きせかえ情報", file_name, "");

                    // 起動しているミラー数を 0にする
                    resetMirrorOpenProgress();
                    // Pops to the root first, then reuses the MirrorFragment already registered
                    // under its tag or creates a new one, and shows it.
                    popToRootView();

                    FragmentManager fm = ThemeDetailFragment.this.getFragmentManager();
                    String tag = MirrorFragment.getFragmentTag();
                    Fragment fragment = fm.findFragmentByTag(tag);
                    if (fragment == null) {
                        fragment = MirrorFragment.newInstance();
                    }

                    ThemeDetailFragment.this.setView(fragment, tag);
                    ThemeDetailFragment.this.activity.resetSelectStatus();

                    break;
            }
        }
    };

  public ThemeDetailFragment() {
  }

  public static ThemeDetailFragment newInstance(int id) {
    ThemeDetailFragment fragment = new ThemeDetailFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_ID, id);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_theme_detail, container, false);

    ThemeManager themeManager = ThemeManager.getInstance(activity);
    List<Integer> sortedIdList = themeManager.getSortedThemeIdList();
    // Saved state wins over the arguments, so recreating the view after paging keeps the page last
    // shown rather than the one first opened.
    int id = (savedInstanceState != null)
            ? savedInstanceState.getInt(KEY_ID)
            : getArguments().getInt(KEY_ID);
    // indexOf maps the id to its page in the sorted list, and the adapter receives this same list.
    int position = sortedIdList.indexOf(id);

    mPager = (ViewPager) rootView.findViewById(R.id.theme_detail_pager);
    mAdapter = new ThemeDetailAdapter(getChildFragmentManager(), sortedIdList);
    mPager.setAdapter(mAdapter);
    // Keeps one page on each side of the current one alive.
    mPager.setOffscreenPageLimit(1);
    mPager.setOnPageChangeListener(mPageChangeListener);
    mPager.setCurrentItem(position);

    mPrevButton = (ImageButton) rootView.findViewById(R.id.prev_theme_button);
    mPrevButton.setOnClickListener(mScrollButtonClickListener);
    mNextButton = (ImageButton) rootView.findViewById(R.id.next_theme_button);
    mNextButton.setOnClickListener(mScrollButtonClickListener);


      // 「きせかえ」ボタン
      Button fixButton = (Button)rootView.findViewById(R.id.theme_fix_button);
      setupButton(R.id.theme_fix_button, R.drawable.button_blue_554x88, R.drawable.button_blue_554x88_touch, rootView);
      fixButton.setOnClickListener(mFixButtonClickListener);

    // Set once here for the start page; after that, the page-change listener keeps the buttons
    // current.
    setScrollButtonVisibility(position);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Config.sendScreenName("きせかえ　詳細");

    // Uses the same saved-or-argument rule as onCreateView, so the title matches the page shown.
    int id = (savedInstanceState != null)
            ? savedInstanceState.getInt(KEY_ID)
            : getArguments().getInt(KEY_ID);

    activity.showActionBar();
    setThemeTitle(id);
    activity.setNavigationDrawerEnabled(false);
    activity.setNavigationDrawerSwipeEnabled(false);


      // Fetched here, after the view exists; the fix button listener reads it when clicked.
      mDataMgr = DataManager.sharedManager();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the pager's reference to the adapter when the view is destroyed.
    mPager.setAdapter(null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    ThemeManager themeManager = ThemeManager.getInstance(activity);
    List<Integer> themeIdList = themeManager.getSortedThemeIdList();
    // Saves the theme id rather than the position so restore can locate it by id. Without a view
    // (restored onto the back stack) there is no pager, and the argument's id is kept.
    int id = (mPager != null) ? themeIdList.get(mPager.getCurrentItem()) : getArguments().getInt(KEY_ID);
    outState.putInt(KEY_ID, id);
  }

  @Override
  protected String beforeView(){ return null; }

  public static String getFragmentTag(){  return TAG; }

  private void setScrollButtonVisibility(int position) {
    // For example, with 12 themes, position 0 hides prev, position 11 hides next, and any page in
    // between shows both buttons.
    mPrevButton.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
    mNextButton.setVisibility((position == mAdapter.getCount() - 1)
            ? View.GONE : View.VISIBLE);
  }

  private void setThemeTitle(int id) {
    // Does nothing while the fragment has no activity.
    if (activity != null) {
      ThemeManager themeManager = ThemeManager.getInstance(activity);
      activity.setTitle(themeManager.getCategoryName(id));
    }
  }

  // 起動しているミラー数を 0にする
  private void resetMirrorOpenProgress() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("mirror_open", 0);
    // commit writes synchronously, so the reset count is stored before the screen switches.
    editor.commit();
  }
}
