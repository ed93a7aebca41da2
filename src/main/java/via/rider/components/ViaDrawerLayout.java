/*
 * Drawer layout that tints its status-bar background with the primary color when built and offers
 * open, close and lock helpers for the start-side drawer.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import hall.georgia.R;

import via.rider.managers.PlatformConfigManager.KioskModeHelper;

public class ViaDrawerLayout extends DrawerLayout {

    public ViaDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStatusBarColor();
    }

    private void applyStatusBarColor() {
        setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    public boolean isLeftDrawerOpen() {
        return isDrawerOpen(GravityCompat.START);
    }

    public void toggleDrawer(boolean allowOnKiosk) {
        // Returns without action when allowOnKiosk is true and kiosk mode is on; otherwise opens
        // the start drawer if closed and closes it if open.
        if (allowOnKiosk && KioskModeHelper.isKioskModeEnabled())
            return;

        if (isLeftDrawerOpen())
            closeDrawer(GravityCompat.START);
        else
            openDrawer(GravityCompat.START);
    }

    public void setDrawerLocked(boolean unlocked) {
        // true unlocks the drawer; false locks it closed.
        int mode = unlocked ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        setDrawerLockMode(mode);
    }
}
