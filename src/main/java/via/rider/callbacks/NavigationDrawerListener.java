/*
 * Reports a navigation drawer selection as a NavigationDrawerItem together with a dynamic-menu
 * MenuItem.
 */
package via.rider.callbacks;

import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.model.NavigationDrawerItem;

public interface NavigationDrawerListener {

    void onDrawerItemSelected(NavigationDrawerItem itemId, MenuItem menuItem);
}
