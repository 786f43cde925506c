/*
 * Base dialog fragment whose subclasses supply a layout id and a click listener. onCreate sets a
 * frameless style, and onCreateView inflates the layout. onActivityCreated caches the host
 * MainActivity, the fragment manager, the root view and the subclass listener, then sizes the
 * dialog window to the activity's visible frame. The post, findViewById and setupButton helpers
 * use the cached view, so they only work after onActivityCreated. Button backgrounds are bitmaps
 * looked up by id through Config, with an optional pressed-state image.
 */
package jp.valrevio.mirror.component;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.config.Config;

/**
 * DialogFragment専用のフラグメントクラス
 *
 */
abstract public class ZeroMirrorDialogFragment extends DialogFragment {

	protected MainActivity activity;
	protected FragmentManager fragmentManager;
	protected View view;
	protected View.OnClickListener onClickButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スタイルを変更する場合
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	protected abstract int getLayoutId();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host activity must be a MainActivity, or this cast throws.
		activity = (MainActivity) getActivity();
		fragmentManager = getFragmentManager();
		view = getView();

		// The subclass hook runs once here; every button set up later shares this listener.
		onClickButton = onClickButton();

		// ダイアログ画面の大きさ
		Rect rect = new Rect();
		// The visible display frame leaves out system decorations such as the status bar, so the
		// dialog covers only the area the activity can show.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.width = rect.width();
		lp.height = rect.height();
		getDialog().getWindow().setAttributes(lp);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// 空の場合はダミー値を保存
		if ( outState.isEmpty() ) {
			outState.putBoolean("tmp", true);
		}
	}

	// Runable 関連メソッド
	protected void post(Runnable action) {
		view.post(action);
	}

	protected void postDelayed(Runnable action, long delayMillis) {
		view.postDelayed(action, delayMillis);
	}

	// View 関連メソッド
	protected View findViewById(int id) {
		return view.findViewById(id);
	}

	protected Button setupButton(int id, int normal, int highlighted) {
		Button button = (Button) view.findViewById(id);

		// When normal is 0 the background stays unchanged, and only the listener is attached.
		if (normal != 0) {
			Drawable drawable = null;
			if (highlighted == 0) {
				drawable = makeBitmapDrawable( normal );
			}
			else {
				// StateListDrawable uses the first entry that matches, so the not-pressed entry
				// serves the normal state and the pressed entry serves touches.
				StateListDrawable rsDrawable = new StateListDrawable();
				rsDrawable.addState(
					new int[] { -android.R.attr.state_pressed },
					makeBitmapDrawable( normal ) );
				rsDrawable.addState(
					new int[] { android.R.attr.state_pressed },
					makeBitmapDrawable( highlighted ) );
				drawable = rsDrawable;
			}

			button.setWidth(drawable.getBounds().width());
			button.setHeight(drawable.getBounds().height());

			setBackground(button, drawable);
		}

		button.setOnClickListener( onClickButton );
		return button;
	}

	// Drawable 関連メソッド
	protected BitmapDrawable makeBitmapDrawable(int id) {
		// The id is resolved to a Bitmap by Config.getBitmap.
		return makeBitmapDrawable(Config.getBitmap( id ));
	}

	protected BitmapDrawable makeBitmapDrawable(Bitmap bitmap) {
		return new BitmapDrawable(getResources(), bitmap);
	}

	public void setBackground(View view, int id) {
		setBackground(view, makeBitmapDrawable( id) );
	}

	public void setBackground(View view, Bitmap bitmap) {
		setBackground(view, makeBitmapDrawable(bitmap) );
	}

	@SuppressLint("NewApi")
	public void setBackground(View view, Drawable drawable) {
		// setBackgroundDrawable is used below API 16 and setBackground from 16 on; the annotation
		// silences the lint warning about the newer API.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
			view.setBackgroundDrawable(drawable);
		}
		else {
			view.setBackground(drawable);
		}
	}

	/**
	 * View に設定されたイベントの実装
	 */
	protected abstract View.OnClickListener onClickButton();
}
