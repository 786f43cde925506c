/*
 * Shows the second tutorial popup from the popup_tutorial_two layout and closes it on a tap
 * anywhere in its view. On any dismissal it tells the parent fragment, if that parent implements
 * OnClickTutorialDialogListener, that Tutorial.TWO was finished.
 */
package jp.valrevio.mirror.ui.popup.tutorial;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorDialogFragment;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.tutorial.Tutorial;

public class TutorialTwoDialogFragment extends ZeroMirrorDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.popup_tutorial_two;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view exists by this point, so the whole popup can act as the close button.
        getView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        ZeroMirrorFragment parent = (ZeroMirrorFragment)getParentFragment();
        // onDismiss runs however the dialog closes, so the parent is told in every case.
        if( parent != null && parent instanceof OnClickTutorialDialogListener ){
            OnClickTutorialDialogListener listener = (OnClickTutorialDialogListener)parent;
            listener.onClickTutorial(Tutorial.TWO);
        }
    }

    @Override
    protected View.OnClickListener onClickButton() {
        return null;
    }
}
