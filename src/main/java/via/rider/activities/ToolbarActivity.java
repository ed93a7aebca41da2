package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import hall.georgia.R;

/**
 * Screen with its own layout and a toolbar whose home button goes back. The title comes from the
 * rider configuration under the key the subclass names, when one is stored.
 */
public abstract class ToolbarActivity extends ViaRiderActivity {

    /**
     * Null when the layout has no view with the toolbar id; no action bar is set up then.
     */
    protected Toolbar toolbar;

    public abstract int getLayoutResId();

    public abstract int getToolbarResId();

    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * Talkback description of the home button; 0 keeps the standard one.
     */
    protected int getHomeDescriptionResId() {
        return 0;
    }

    /**
     * Rider configuration key of the toolbar title; null keeps the title of the layout.
     */
    protected String getToolbarTitleKey() {
        return null;
    }

    /**
     * Whether the toolbar shows the home (back) button.
     */
    protected boolean isNavigationEnabled() {
        return true;
    }

    /**
     * Whether the toolbar shows its own title view instead of the standard action bar title.
     */
    protected boolean isCustomToolbarEnabled() {
        return true;
    }

    /**
     * Called when the connection comes back while this screen is showing.
     */
    protected void onInternetConnected() {
    }

    @Override
    protected void refreshUserAfterConnect() {
        super.refreshUserAfterConnect();
        // The base refresh runs first, then the subclass hook.
        onInternetConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        toolbar = findViewById(getToolbarResId());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // With a custom title view, the standard action bar title is hidden so only one title
            // shows.
            getSupportActionBar().setDisplayShowTitleEnabled(!isCustomToolbarEnabled());
            getSupportActionBar().setDisplayHomeAsUpEnabled(isNavigationEnabled());
            getSupportActionBar().setHomeAsUpIndicator(getHomeIndicatorResId());
            // 0 keeps the standard description.
            if (getHomeDescriptionResId() != 0) {
                getSupportActionBar().setHomeActionContentDescription(getHomeDescriptionResId());
            }
            String key = getToolbarTitleKey();
            String title = key != null ? getRiderConfigurationRepository().getToolbarTitle(key) : null;
            TextView titleView = toolbar.findViewById(R.id.toolbar_title);
            // A missing or empty configured title leaves the layout's own title text.
            if (titleView != null && !TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
