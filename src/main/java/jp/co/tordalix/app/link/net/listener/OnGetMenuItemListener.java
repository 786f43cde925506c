/*
 * Adds a success callback that receives the parsed menu items.
 */
package jp.co.tordalix.app.link.net.listener;

import java.util.List;

import jp.co.tordalix.app.link.net.model.MenuItem;

public class OnGetMenuItemListener extends AppLinkNetAPIListener {
    public void onSuccess(List<MenuItem> menuItems) {}
}
