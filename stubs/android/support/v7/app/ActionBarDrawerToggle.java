// Stand-in for appcompat-v7's ActionBarDrawerToggle: support-v4's toggle with a framework drawer image.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

/**
 * syncState, onConfigurationChanged, onOptionsItemSelected (home opens or closes the drawer),
 * setDrawerIndicatorEnabled / isDrawerIndicatorEnabled and the overridable drawer callbacks all
 * come from support-v4's toggle.
 */
public class ActionBarDrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // Fixed image; appcompat draws an arrow icon.
        super(activity, drawerLayout, android.R.drawable.ic_menu_sort_by_size,
                openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
