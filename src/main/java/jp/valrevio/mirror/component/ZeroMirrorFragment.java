/*
 * Base fragment for screens shown in MainActivity's content_view container. onActivityCreated
 * caches the activity, the action bar, the parent and child fragment managers and the root view.
 * It also enables the home/up button, paints the background beige, collects the subclass's click
 * and alert-dialog listeners, and requests the subclass's orientation when the current one
 * differs. pushView adds a screen to the back stack and disables the navigation drawer. setView
 * replaces a screen without the back stack and enables the drawer. popView pops back to the tag
 * returned by beforeView. Drawable helpers build state lists from Config bitmap ids, where 0 means
 * no image. All helpers depend on fields set in onActivityCreated.
 */
package jp.valrevio.mirror.component;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.ui.popup.alertdialog.OnClickAlertDialogListener;

abstract public class ZeroMirrorFragment extends Fragment {

	protected MainActivity activity;
	protected ActionBar actionBar;
	private FragmentManager fragmentManager;
	private FragmentManager childFragmentManager;
	protected View view;
	
	protected View.OnClickListener onClickButton;
	/**
	 * Kept so that other code can fetch it through onClickAlertDialogListener.
	 */
	private OnClickAlertDialogListener onClickAlertDialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();

		// ActionBarの設定
		actionBar = activity.getSupportActionBar();

		fragmentManager = getFragmentManager();
		childFragmentManager = getChildFragmentManager();
		
		// Without this call onCreateOptionsMenu is not invoked for this fragment.
		setHasOptionsMenu(true);
		// Clicks on the up button arrive in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		view = getView();
		view.setBackgroundColor(getResources().getColor(R.color.beige));
		
		// The hook runs once; setupButton attaches this listener, which may be null, to every
		// button.
		onClickButton = onClickButton();
		
		onClickAlertDialog = onClickAlertDialog();
		
		// 画面の向き初期設定
		int orientation = getResources().getConfiguration().orientation;
		
		// リクエストされた画面の向きを反映
		switch (this.requestedOrientation()) {
			// The activity is changed only when the current orientation is the opposite one.
			// Example: portrait is requested while the screen is landscape, so the activity is set
			// to portrait.
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				if (Configuration.ORIENTATION_LANDSCAPE == orientation)
					activity.setRequestedOrientation(requestedOrientation());
				break;
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
				if (Configuration.ORIENTATION_PORTRAIT == orientation)
					activity.setRequestedOrientation(requestedOrientation());
				break;
			// Any other requested value leaves the activity's orientation as it is.
			default:
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// 空の場合はダミー値を保存
		if ( outState.isEmpty() ) {
			outState.putBoolean("tmp", true);
		}
	}

	/**
	 * ActionBar関連
	 */
	protected void setTitle(String title) {
		// The action bar must have a custom view that contains R.id.title.
		TextView titleText = (TextView) actionBar.getCustomView().findViewById(R.id.title);
		titleText.setText(title);

	}

	protected void setTitle(int id) {
		TextView titleText = (TextView) actionBar.getCustomView().findViewById(R.id.title);
		titleText.setText(id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The default 0 means no menu is inflated; subclasses return a menu resource id.
		if (optionsMenuId()>0) {
			inflater.inflate(optionsMenuId(), menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * メニューバーに表示するボタンの設定
	 */
	protected int optionsMenuId() {
		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean blResult;
		switch (item.getItemId()) {
			// With a drawer, home toggles the drawer; without one, home pops back like the back
			// key.
			case android.R.id.home:
				// NavigationDrawer があるなら、そっちを開いたり閉じたりする
				if (activity.navigationDrawerEnabled()) {
					activity.changeDrawerState();
				}
				// ない場合は、一個前のViewに戻る
				else {
					popView();
		        }
				// Home is always reported as handled.
				blResult = true;
				break;
			default :
				blResult = super.onOptionsItemSelected(item);
				break;
		}
		return blResult;
	}
	
	// 固定する画面の向き
	protected int requestedOrientation() {
		// Subclasses override this to request another orientation; returning anything other than
		// the two handled values turns off the check.
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * The null defaults let subclasses without buttons or dialogs skip overriding these hooks.
	 */
	protected View.OnClickListener onClickButton() {
		return null;
	}
	
	protected OnClickAlertDialogListener onClickAlertDialog() {
		return null;
	}

	public OnClickAlertDialogListener onClickAlertDialogListener() {
		return this.onClickAlertDialog;
	}

	/**
	 * ボタン設定
	 */
	public View setupButton(int id, int normal, int highlighted) {
		// Both public overloads pass 0 for the selected images, so the buttons get only normal and
		// pressed states.
		return setupButton(id, normal, highlighted, 0, 0, null);
	}
	
	public View setupButton(int id, int normal, int highlighted, View viewBack) {
		return setupButton(id, normal, highlighted, 0, 0, viewBack);
	}

	protected View setupButton(int id, int normal, int highlighted, int selectNormal, int selectHighlighted, View viewBack) {
		View button;

		// The button is searched inside viewBack when one is given, and otherwise inside the
		// fragment's root view.
		if ( viewBack == null ) {
			button = view.findViewById(id);
		}
		else {
			button = viewBack.findViewById(id);
		}
		// When normal is 0 the background is left as it is.
		if (normal != 0) {
			Drawable drawable = makeStateListDrawable( normal, highlighted, selectNormal, selectHighlighted );
			
			ViewGroup.LayoutParams lpButton = button.getLayoutParams();
			button.setLayoutParams(lpButton);
	
			setBackground(button, drawable);
		}

		// The listener is attached even when no background was set.
		button.setOnClickListener( onClickButton );
		return button;
	}

	protected Drawable makeStateListDrawable(int normal, int highlighted) {
		return makeStateListDrawable( normal, highlighted, 0, 0);
	}

	/**
	 * selected 0 gives null; only selected gives one bitmap for every state; both give a
	 * selected/unselected state list.
	 */
	protected Drawable makeSelectStateListDrawable(int selected, int deselected) {
		Drawable drawable = null;
		if (selected == 0)
			drawable = null;
		else if (deselected == 0)
			drawable = makeBitmapDrawable(selected);
		else {
			StateListDrawable rsDrawable = new StateListDrawable();
			rsDrawable.addState(
				new int[] {android.R.attr.state_selected},
				makeBitmapDrawable(selected) );
			rsDrawable.addState(
				new int[] {-android.R.attr.state_selected},
				makeBitmapDrawable(deselected) );
			drawable = rsDrawable;
		}
		return drawable;
	}

	/**
	 * Same rule as the selected version, but keyed on the checked state.
	 */
	protected Drawable makeCheckStateListDrawable(int checked, int notChecked) {
		Drawable drawable = null;
		if (checked == 0)
			drawable = null;
		else if (notChecked == 0)
			drawable = makeBitmapDrawable(checked);
		else {
			StateListDrawable rsDrawable = new StateListDrawable();
			rsDrawable.addState(
				new int[] {android.R.attr.state_checked},
				makeBitmapDrawable(checked) );
			rsDrawable.addState(
				new int[] {-android.R.attr.state_checked},
				makeBitmapDrawable(notChecked) );
			drawable = rsDrawable;
		}
		return drawable;
	}

	/**
	 * normal 0 gives null; highlighted 0 gives one bitmap; a missing select image gives a
	 * pressed/not-pressed list; all four give every pressed-by-selected combination. Example: a
	 * pressed and selected view shows selectHighlighted.
	 */
	protected Drawable makeStateListDrawable(int normal, int highlighted, int selectNormal, int selectHighlighted) {
		Drawable drawable = null;
		if ( normal == 0 ) {
			drawable = null;
		}
		else if ( highlighted == 0 ) {
			drawable = makeBitmapDrawable( normal );
		}
		else if ( selectNormal == 0 || selectHighlighted == 0 ) {
			StateListDrawable rsDrawable = new StateListDrawable();
			rsDrawable.addState(
				new int[] { -android.R.attr.state_pressed },
				makeBitmapDrawable( normal ) );
			rsDrawable.addState(
				new int[] { android.R.attr.state_pressed },
				makeBitmapDrawable( highlighted ) );
			drawable = rsDrawable;
		}
		else {
			StateListDrawable rsDrawable = new StateListDrawable();
			rsDrawable.addState(
				new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected },
				makeBitmapDrawable( normal ) );
			rsDrawable.addState(
				new int[] { android.R.attr.state_pressed, -android.R.attr.state_selected },
				makeBitmapDrawable( highlighted ) );
			rsDrawable.addState(
				new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected },
				makeBitmapDrawable( selectNormal ) );
			rsDrawable.addState(
				new int[] { android.R.attr.state_pressed, android.R.attr.state_selected },
				makeBitmapDrawable( selectHighlighted ) );
			drawable = rsDrawable;
		}
		return drawable;
	}

	// 画面遷移 関連メソッド
	abstract protected String beforeView();

	public void popToRootView() {
		// Pops every entry down to and including the first one, which needs at least one
		// back-stack entry.
		fragmentManager.popBackStack(
			fragmentManager.getBackStackEntryAt(0).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);    	
    	// The root screen shows the drawer again.
    	activity.setNavigationDrawerEnabled(true);
	}
	
	public void addView(int layoutId, Fragment fragment, String name) {
		// Works in the child manager, with no back stack.
		android.support.v4.app.FragmentTransaction ft = childFragmentManager.beginTransaction();
		ft.replace(layoutId, fragment, name);
		ft.commit();
	}
	
	public int getBackStackCount() {
		return fragmentManager.getBackStackEntryCount();
	}
	
	public void removeAllView() {
		android.support.v4.app.FragmentTransaction ft = childFragmentManager.beginTransaction();
		// Both a null list and null entries in it are skipped before removal.
		if (childFragmentManager.getFragments() != null) {
			for (Fragment ToRemoveFragment : childFragmentManager.getFragments()) {
				if (ToRemoveFragment != null) {
					ft.remove(ToRemoveFragment);
				}
			}
			ft.commit();
		}
	}
	
	public void popView() {
		// Computed before the pop. With at most one entry the pop lands on the root and the drawer
		// is enabled; for example, a count of 3 keeps it disabled.
		boolean blEnabled = fragmentManager.getBackStackEntryCount() <= 1;

		// Flag 0 pops the entries above the state named by beforeView and keeps that state.
		fragmentManager.popBackStack(beforeView(), 0);
		activity.setNavigationDrawerEnabled(blEnabled);
	}

	public void pushView(Fragment fragment, String name) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content_view, fragment, name);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The back-stack name equals the tag, so a later screen's beforeView can name this one as
		// its pop target.
		ft.addToBackStack(name);
		ft.commit();
		// Screens that are pushed lock the drawer until popView or popToRootView enables it again.
		activity.setNavigationDrawerEnabled(false);
	}
	
	public void pushView(Fragment fragment, String name, int in, int out) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(in, out);
		ft.replace(R.id.content_view, fragment, name);
		ft.addToBackStack(name);
		ft.commit();
		activity.setNavigationDrawerEnabled(false);
	}
	
	public void setView(Fragment fragment, String name, int in, int out) {
		// Child fragments are removed first; the new screen is not added to the back stack and
		// counts as a top-level screen with the drawer enabled.
		this.removeAllView();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(in, out);
		ft.replace(R.id.content_view, fragment, name);
		ft.commit();
		activity.setNavigationDrawerEnabled(true);
	}

	public void setView(Fragment fragment, String name) {
		this.removeAllView();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content_view, fragment, name);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
		activity.setNavigationDrawerEnabled(true);
	}
	
	public void pushView(Fragment fragment, String name, int inAnim, int outAnim, int inPop, int outPop) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The last two animations play when this entry is popped.
		ft.setCustomAnimations(inAnim, outAnim, inPop, outPop);
		ft.replace(R.id.content_view, fragment, name);
		ft.addToBackStack(name);
		ft.commit();
		activity.setNavigationDrawerEnabled(false);
	}

	// Drawable 関連メソッド
	protected BitmapDrawable makeBitmapDrawable(int id) {
		return makeBitmapDrawable(Config.getBitmap( id ));
	}

	protected BitmapDrawable makeBitmapDrawable(Bitmap bitmap) {
		return new BitmapDrawable(getResources(), bitmap);
	}
	
	public Fragment findFragmentByTag(String tag) {
		return fragmentManager.findFragmentByTag(tag);
	}

	public Fragment findChildFragmentByTag(String tag) {
		return childFragmentManager.findFragmentByTag(tag);
	}
	
	protected void setBackground(View view, int id) {
		setBackground(view, makeBitmapDrawable( id) );
	}

	public void setBackground(View view, Bitmap bitmap) {
		setBackground(view, makeBitmapDrawable(bitmap) );
	}
	

	/**
	 * The back key follows the same path as home when there is no drawer.
	 */
	public void onBackPressed() {
        popView();
	}

	@SuppressLint("NewApi")
	public void setBackground(View view, Drawable drawable) {
		// setBackgroundDrawable is used below API 16 and setBackground from 16 on.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
			view.setBackgroundDrawable(drawable);
		}
		else {
			view.setBackground(drawable);
		}
	}


	// Runable 関連メソッド
	protected void post(Runnable action) {
		view.post(action);
	}

	protected void postDelayed(Runnable action, long delayMillis) {
		view.postDelayed(action, delayMillis);
	}
	
	/**
	 * Cancels a runnable queued with post or postDelayed on the same view.
	 */
	protected void removeCallbacks(Runnable action) {
		view.removeCallbacks( action );
	}

	// View 関連メソッド
	protected View findViewById(int id) {
		return view.findViewById(id);
	}
}
