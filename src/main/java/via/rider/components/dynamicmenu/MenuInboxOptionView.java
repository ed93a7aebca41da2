/*
 * A menu row that behaves exactly like MenuItemView but inflates the inbox-option layout in place
 * of the default row layout.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;

import hall.georgia.R;

public class MenuInboxOptionView extends MenuItemView {

    public MenuInboxOptionView(Context context) {

        super(context);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.menu_inbox_option;
    }

}
