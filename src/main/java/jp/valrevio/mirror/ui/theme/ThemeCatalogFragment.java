/*
 * Shows the theme catalog as a sectioned grid and opens a theme's detail screen when one is
 * tapped. onActivityCreated sets up the action bar and drawer, then attaches a SuperSLIM
 * LayoutManager and a ThemeAdapter. It installs two listeners that share actionPosition. The
 * item-touch listener records the row under a finger going down and fires a click on release over
 * that same row. The scroll listener clears the position once a drag begins, so scrolling never
 * counts as a tap.
 */
package jp.valrevio.mirror.ui.theme;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.LayoutManager;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.model.KisekaeTheme;
import jp.valrevio.mirror.ui.theme.detail.ThemeDetailFragment;

public class ThemeCatalogFragment extends ZeroMirrorFragment {

  private static String TAG = "ThemeCatalogFragment";

  private RecyclerView recyclerView;
  private ThemeAdapter adapter;
  /**
   * Adapter position where the current touch went down, or NO_POSITION once a drag or release
   * cancels it.
   */
  private int actionPosition;

  public static ThemeCatalogFragment newInstance() {
    return new ThemeCatalogFragment();
  }


  public ThemeCatalogFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_theme_catalog, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Config.sendScreenName("きせかえ");
    activity.showActionBar();
    activity.setTitle(R.string.menu_kisekae);
    activity.setNavigationDrawerEnabled(true);
    activity.setNavigationDrawerSwipeEnabled(true);

    recyclerView = (RecyclerView)getView().findViewById(R.id.recycler_view);
    // Uses the SuperSLIM LayoutManager so that the GridSLM layout params set by the adapter take
    // effect.
    recyclerView.setLayoutManager(new LayoutManager(activity));

    adapter = new ThemeAdapter(activity);
    recyclerView.setAdapter(adapter);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // タッチをスクロールで上書き
        if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
          actionPosition = RecyclerView.NO_POSITION;
        }
      }
    });

    recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      // Header rows yield no theme, so tapping them does nothing; a theme row pushes
      // ThemeDetailFragment with that theme's id.
      private void onClickItem(int position){
        KisekaeTheme theme = adapter.getTheme(position);
        if(theme != null){
          pushView(ThemeDetailFragment.newInstance(theme.getId()), ThemeDetailFragment.getFragmentTag());
        }
      }

      @Override
      public void onTouchEvent(RecyclerView view, MotionEvent me) {
      }

      @Override
      public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent me) {
        View child = view.findChildViewUnder(me.getX(), me.getY());
        int position = recyclerView.getChildAdapterPosition(child);

        // Compares adapter positions at down and at up. Down on 5 and up on 5 opens item 5, while
        // down on 5 and up on 6 opens nothing.
        switch(me.getAction()){
          case  MotionEvent.ACTION_DOWN:
            actionPosition = position;
              break;
          case  MotionEvent.ACTION_UP:
            if (position == actionPosition && actionPosition != RecyclerView.NO_POSITION) {
              onClickItem(position);
            }
            actionPosition = RecyclerView.NO_POSITION;
            break;
          default:
            break;
        }

        // Always returns false, so the touch is observed without being consumed and the
        // RecyclerView still scrolls and handles it normally.
        return false;
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  protected String beforeView(){ return null; }

  public static String getFragmentTag(){  return TAG; }
}
