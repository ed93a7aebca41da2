// Stand-in for the Zendesk Support SDK (zendesk.*, com.zendesk.*), which no reachable registry serves. No Zendesk server is reached: settings are kept in memory and the help-center screens are empty activities.
package zendesk.support.guide;

import android.app.Activity;

import zendesk.configurations.Configuration;

public class ViewArticleActivity extends Activity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean contactUsButtonVisible = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        /**
         * Drops the flag, which Zendesk's config carries.
         */
        public Configuration config() {
            return new Configuration() {
            };
        }
    }
}
