/*
 * Renders one dynamic-menu row as a RelativeLayout built from an overridable layout holding icon,
 * title and badge views. bind stores the menu item and drawer item, then copies the label,
 * fallback icon id, view id and type tag, and records the menu metadata version for icon caching.
 * Icons are loaded on demand through loadIcon or ensureIconLoaded, which either fetch the remote
 * icon with Glide or show the local fallback drawable; iconLoaded records the outcome. bind must
 * run before any icon loading, since loading reads menuItem.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.fragments.DrawableTintTarget;
import via.rider.fragments.MenuIconLoader;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.model.NavigationDrawerItem;
import via.rider.repository.RiderConfigurationRepository;

public class MenuItemView extends RelativeLayout {

    protected ImageView iconImageView;
    protected TextView titleView;
    private TextView badgeView;
    /**
     * The menu metadata version as text, used as the Glide signature so a new version misses icons
     * cached under the old one; it keeps its old value when metadata is missing.
     */
    private String cacheSignature;
    protected MenuItem menuItem;
    protected NavigationDrawerItem navigationDrawerItem;
    /**
     * The local fallback drawable; it stays 0 on a fresh view until bind or setIconDrawableId sets
     * it.
     */
    private int iconDrawableId;
    /**
     * Set true by a Glide success or when the fallback is used directly, and reset to false by a
     * Glide failure, so that ensureIconLoaded tries again.
     */
    protected boolean iconLoaded;

    private static final ViaLogger logger = ViaLogger.getLogger(MenuItemView.class);

    public MenuItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Runs from the constructor before subclass fields are initialized, so getLayoutId overrides
     * must return a constant; each layout needs ivIcon, tvTitle and tvBadge, or those fields end
     * up null.
     */
    protected void initViews() {
        inflate(getContext(), getLayoutId(), this);

        iconImageView = findViewById(R.id.ivIcon);
        titleView = findViewById(R.id.tvTitle);
        badgeView = findViewById(R.id.tvBadge);
        setClickable(true);
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.view_menu_item;
    }

    public void bind(MenuItem menuItem, NavigationDrawerItem navigationDrawerItem, Context context, RiderConfigurationRepository riderConfigurationRepository) {
        this.menuItem = menuItem;
        this.titleView.setText(menuItem.getLabel());

        this.navigationDrawerItem = navigationDrawerItem;

        // -1 means the drawer item has no local icon, so the previous fallback id is kept.
        int iconResId = navigationDrawerItem.getIconDrawableId();
        if (iconResId != -1) {
            setIconDrawableId(iconResId);
        }

        int viewId = navigationDrawerItem.getViewId();
        // -1 again means no id, so the view keeps its current id.
        if (viewId != -1) {
            setId(viewId);
        }
        setTag(navigationDrawerItem.getType());

        // Update cache signature
        MenuMetadata menuMetadata = riderConfigurationRepository.getMenuMetadata();
        if (menuMetadata != null) {
            this.cacheSignature = String.valueOf(menuMetadata.getVersion());
        }

        AccessibilityUtils.changeTalkBackViewClassNameToButton(this);
    }

    /**
     * Loads only when no icon is marked as loaded, and always allows one retry of the remote
     * request.
     */
    public void ensureIconLoaded() {
        if (!iconLoaded) {
            loadIcon(true);
        }
    }

    /**
     * The remote icon is fetched only when a URL exists, MenuIconLoader has statuses, and it
     * reports all icons loaded; otherwise the fallback is shown at once and counted as loaded.
     */
    public void loadIcon(boolean setAsFallback) {
        final String iconUrl = menuItem.getIconUrlToDownload();
        if (!TextUtils.isEmpty(iconUrl) && MenuIconLoader.getInstance().hasIconStatuses() && MenuIconLoader.getInstance().isAllIconsLoaded()) {
            RequestBuilder<Drawable> requestBuilder = buildIconRequest(iconUrl);
            if (setAsFallback) {
                // The error request repeats the same URL, so a failed first load is retried once;
                // each attempt's listener shows the fallback when that attempt fails.
                requestBuilder.error(buildIconRequest(iconUrl));
            }
            // The target receives the drawer icon color and whether this item may be tinted.
            requestBuilder.into(new DrawableTintTarget(getIconImageView(),
                    ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorNavigationDrawerIcons),
                    menuItem.isTintable()));
        } else {
            showFallbackIcon();
            iconLoaded = true;
        }
    }

    private RequestBuilder<Drawable> buildIconRequest(final String iconUrl) {
        // Bound to the application context, so this view's host lifecycle does not cancel the
        // request; ALL caches both source and decoded images.
        RequestBuilder<Drawable> request = Glide.with(ViaRiderApplication.getInstance())
                .load(iconUrl)
                .signature(new ObjectKey(cacheSignature))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                logger.error("Glide Failed to load icon for iconUrl", e);
                showFallbackIcon();
                iconLoaded = false;
                // Returning false leaves Glide's normal failure handling to run after the fallback
                // is shown.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                logger.debug("Glide onResourceReady for " + iconUrl);
                iconLoaded = true;
                // Returning false lets Glide deliver the drawable to the target as usual.
                return false;
            }
        });

        return request;
    }

    /**
     * Shows whatever iconDrawableId holds, so bind or setIconDrawableId should set it first.
     */
    public void showFallbackIcon() {
        iconImageView.setImageResource(iconDrawableId);
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public NavigationDrawerItem getNavigationDrawerItem() {
        return navigationDrawerItem;
    }

    public void setBadgeText(Spannable text) {
        badgeView.setText(text);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    public void setIconDrawableId(@DrawableRes int iconDrawableId) {
        this.iconDrawableId = iconDrawableId;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

}
