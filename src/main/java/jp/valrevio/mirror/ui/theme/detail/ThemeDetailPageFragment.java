/*
 * One page of the theme detail pager. newInstance stores a theme id in the arguments, and
 * onCreateView reads it back, looks the theme up in ThemeManager and shows its thumbnail.
 */
package jp.valrevio.mirror.ui.theme.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.model.KisekaeTheme;
import jp.valrevio.mirror.theme.ThemeManager;

public class ThemeDetailPageFragment extends ZeroMirrorFragment {

  private static String TAG = "ThemeDetailPageFragment";
  private static String KEY_THEME_TAG = "key_theme_tag";

  public static ThemeDetailPageFragment newInstance(int id) {
    ThemeDetailPageFragment fragment = new ThemeDetailPageFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_THEME_TAG, id);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.viewpager_item_theme_detail, container, false);

    // The id comes only from the arguments, which the framework restores with the fragment, so no
    // saved state is needed.
    int themeId = getArguments().getInt(KEY_THEME_TAG);
    ThemeManager manager = ThemeManager.getInstance(getActivity().getApplicationContext());
    KisekaeTheme theme = manager.getThemeById(themeId);

    ImageView themeImageView = (ImageView)rootView.findViewById(R.id.theme_image);
    // The thumbnail is set as the image view's background rather than its image source, unlike the
    // catalog rows, which use setImageResource.
    themeImageView.setBackgroundResource(theme.getThumbnail(getActivity().getApplicationContext()));

    return rootView;
  }

  @Override
  protected String beforeView(){ return null; }

  public static String getFragmentTag(){  return TAG; }
}
