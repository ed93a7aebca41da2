// Stand-in for the Taboola Android SDK (published here under com.cyratra.android), which no reachable registry serves. No feed is fetched: the widget stays empty.
package com.cyratra.android.listeners;

import com.cyratra.android.TaboolaWidget;

public interface TaboolaEventListener {
    boolean taboolaViewItemClickHandler(String url, boolean isOrganic);

    void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int height);
}
