// Stand-in for the Taboola Android SDK (published here under com.cyratra.android), which no reachable registry serves. No feed is fetched: the widget stays empty.
package com.cyratra.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyratra.android.listeners.TaboolaEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Only stores the settings, listener and scroll flag that its chained setters receive, and never
 * reads them back; unlike the library widget, which uses them to request and lay out a feed,
 * nothing here reaches a view, request or listener.
 */
public class TaboolaWidget extends FrameLayout {
    private boolean interceptScroll;
    private boolean autoResizeHeight = true;
    private TaboolaEventListener eventListener;
    private String publisher;
    private String mode;
    private String pageUrl;
    private String placement;
    private String pageType;
    private String targetType;
    private final Map<String, String> extraProperties = new HashMap<>();

    public TaboolaWidget(Context context) {
        super(context);
    }

    public TaboolaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptScroll(boolean interceptScroll) {
        this.interceptScroll = interceptScroll;
    }

    public TaboolaWidget setAutoResizeHeight(boolean autoResizeHeight) {
        this.autoResizeHeight = autoResizeHeight;
        return this;
    }

    public TaboolaWidget setTaboolaEventListener(TaboolaEventListener listener) {
        eventListener = listener;
        return this;
    }

    public TaboolaWidget setPublisher(String publisher) {
        this.publisher = publisher;
        return this;
    }

    public TaboolaWidget setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public TaboolaWidget setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public TaboolaWidget setPlacement(String placement) {
        this.placement = placement;
        return this;
    }

    public TaboolaWidget setPageType(String pageType) {
        this.pageType = pageType;
        return this;
    }

    public TaboolaWidget setTargetType(String targetType) {
        this.targetType = targetType;
        return this;
    }

    public TaboolaWidget setExtraProperties(Map<String, String> properties) {
        extraProperties.putAll(properties);
        return this;
    }

    /** Asks for the feed; there is no feed server, so nothing is shown. */
    public TaboolaWidget fetchContent() {
        return this;
    }
}
