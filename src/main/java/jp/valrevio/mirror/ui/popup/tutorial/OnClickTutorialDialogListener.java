/*
 * Callback that a parent fragment implements to learn which tutorial dialog has closed.
 */
package jp.valrevio.mirror.ui.popup.tutorial;

import jp.valrevio.mirror.tutorial.Tutorial;

public interface OnClickTutorialDialogListener {
    void onClickTutorial(Tutorial tutorial);
}
