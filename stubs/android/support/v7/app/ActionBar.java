// Stand-in for appcompat-v7's ActionBar: hands each call on to the framework action bar.
package android.support.v7.app;

import android.view.View;

/**
 * Has only a few of appcompat's ActionBar methods.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        bar.hide();
    }

    public void show() {
        bar.show();
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public View getCustomView() {
        return bar.getCustomView();
    }
}
