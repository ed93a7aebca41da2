/*
 * Support web view that clears its page history when the toolbar home button is pressed. It
 * reports that it cannot handle back itself, so back goes to the base class.
 */
package via.rider.activities.support;

import android.view.MenuItem;

import via.rider.activities.GenericWebViewActivity;

public class SupportCenterWebViewActivity extends GenericWebViewActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getWebView().clearHistory();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean canHandleBack() {
        return false;
    }

}
