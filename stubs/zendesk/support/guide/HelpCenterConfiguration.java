// Stand-in for the Zendesk Support SDK (zendesk.*, com.zendesk.*), which no reachable registry serves. No Zendesk server is reached: settings are kept in memory and the help-center screens are empty activities.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

public class HelpCenterConfiguration implements Configuration {
    public static final String EXTRA_CATEGORY_IDS = "zendesk.support.guide.CATEGORY_IDS";

    public static class Builder {
        private boolean categoriesCollapsed;
        private boolean contactUsButtonVisible = true;
        private boolean showConversationsMenuButton = true;
        private final List<Long> categoryIds = new ArrayList<>();

        public Builder withCategoriesCollapsed(boolean collapsed) {
            categoriesCollapsed = collapsed;
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public Builder withShowConversationsMenuButton(boolean show) {
            showConversationsMenuButton = show;
            return this;
        }

        public Builder withArticlesForCategoryIds(Long... ids) {
            categoryIds.addAll(Arrays.asList(ids));
            return this;
        }

        /**
         * In this stub, the passed configurations and the three builder flags are ignored and only
         * the category ids reach the intent, whereas the Zendesk SDK also attaches its
         * configurations to the intent.
         */
        public Intent intent(Context context, Configuration... configurations) {
            Intent intent = new Intent(context, HelpCenterActivity.class);
            long[] ids = new long[categoryIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = categoryIds.get(i);
            }
            intent.putExtra(EXTRA_CATEGORY_IDS, ids);
            return intent;
        }
    }
}
