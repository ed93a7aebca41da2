/*
 * Overlay holding the pickup and drop-off pins, a drop-off info bubble and a passengers bubble,
 * with most public methods forwarding straight to one of those child views. initViews binds them
 * from the layout, gives each pin a StateListDrawable built from its seasonal icon and the
 * MARKER_DISABLED icon, and starts with the passengers bubble hidden. The passengers getters read
 * their values back from the bubble, which holds that state.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.configurations.CustomIcon;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.SelectorDrawables;
import via.rider.util.ViewVisibilityUtils;

public class MarkerView extends BaseAddressView {

    private static final ViaLogger LOG = ViaLogger.getLogger(MarkerView.class);

    /**
     * Protected rather than private, so subclasses can reach the pickup pin directly.
     */
    protected ImageView pickUpMarker;
    private ImageView dropOffMarker;
    private LinearLayout dropoffInfoBubble;
    private PassengersBubble passengersBubble;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAddPassengerIconVisibility() {
        return passengersBubble.getAddPassengerIconVisibility();
    }

    public int getPassengersCount() {
        return passengersBubble.getPassengersCount();
    }

    public int getRemovePassengerIconVisibility() {
        return passengersBubble.getRemovePassengerIconVisibility();
    }

    public String getSTPassengersCountText() {
        return passengersBubble.getSTPassengersCountText();
    }

    @Override
    protected void initViews() {
        super.initViews();
        pickUpMarker = findViewById(R.id.ivPickUpMarker);
        dropOffMarker = findViewById(R.id.ivDropOffMarker);

        dropoffInfoBubble = findViewById(R.id.llDropoffInfoBubble);

        passengersBubble = findViewById(R.id.llPickupPassengersBubble);

        // Pin icons come from the seasonal repository; the disabled icon is fetched with an extra
        // false argument.
        Drawable pickUpHDrawable = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN);
        Drawable pickUpDisabledHDrawable = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false);
        StateListDrawable pickup = SelectorDrawables.createSelector(pickUpHDrawable, pickUpDisabledHDrawable);

        Drawable dropoffIconDrawable = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DESTINATION_PIN);
        Drawable dropoffDisabledIconDrawable = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false);
        // Each pin gets its own selector instance, because a drawable tracks the state of the view
        // it is set on.
        StateListDrawable dropoff = SelectorDrawables.createSelector(dropoffIconDrawable, dropoffDisabledIconDrawable);

        pickUpMarker.setImageDrawable(pickup);
        dropOffMarker.setImageDrawable(dropoff);

        // The passengers bubble stays hidden until showPassengersBubble or another bubble call
        // changes it.
        hidePassengersBubble();
    }

    public void setPassengersBubbleState(boolean visible, boolean isShowing) {
        passengersBubble.setState(visible, isShowing);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.marker_view;
    }

    public void setPassengersBubbleEnabled(boolean enable) {
        passengersBubble.setBubbleEnabled(enable);
    }

    public boolean isDropoffMarkerVisible() {
        return dropOffMarker.getVisibility() == View.VISIBLE;
    }

    public boolean isPickupMarkerVisible() {
        return pickUpMarker.getVisibility() == View.VISIBLE;
    }

    public void blinkDropoffMarker() {
        ViewVisibilityUtils.blink(dropOffMarker, 700L);
    }

    public void setMargins(int top, int bottom) {
        // Requires a RelativeLayout parent. Left and right margins are reset to 0, and
        // requestLayout is needed because the params object is changed in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.setMargins(0, top, 0, bottom);
        requestLayout();
    }

    public void setPassengerIconsVisibility(boolean showAdd, boolean showRemove) {
        // False maps to GONE rather than INVISIBLE, so a hidden button takes no room in the
        // bubble.
        passengersBubble.setRemovePassengerButtonVisibility(showRemove ? View.VISIBLE : View.GONE);
        passengersBubble.setAddPassengerButtonVisibility(showAdd ? View.VISIBLE : View.GONE);
    }

    public void setPassengersBubbleShowing(boolean isShowing) {
        passengersBubble.setShowing(isShowing);
    }

    public void showPassengersBubble() {
        passengersBubble.show();
    }

    public void hidePassengersBubble() {
        passengersBubble.hide();
    }

    public void setAddPassengerIcon(@DrawableRes int drawableResource) {
        passengersBubble.setAddPassengerIcon(drawableResource);
    }

    public void setAddPassengersClicklListener(@NonNull View.OnClickListener listener) {
        passengersBubble.setAddPassengersClicklListener(listener);
    }

    public void setDropoffInfoBubbleClickListener(@NonNull View.OnClickListener listener) {
        dropoffInfoBubble.setOnClickListener(listener);
    }

    public void setDropoffInfoBubbleVisibility(int visibility) {
        dropoffInfoBubble.setVisibility(visibility);
    }

    public void setDropoffMarkerClickListener(@NonNull View.OnClickListener listener) {
        dropOffMarker.setOnClickListener(listener);
    }

    public void setDropoffMarkerEnabled(boolean enable) {
        dropOffMarker.setEnabled(enable);
    }

    public void setDropoffMarkerVisibility(int visibility) {
        dropOffMarker.setVisibility(visibility);
    }

    public void setPassengersBubbleAnimatedVisibility(int visibility) {
        // Goes through the bubble's animated path, unlike setPassengersBubbleVisibility, which
        // sets the view's visibility directly.
        passengersBubble.setPassengersBubbleAnimatedVisibility(visibility);
    }

    public void setPassengersBubbleVisibility(int visibility) {
        passengersBubble.setVisibility(visibility);
    }

    public void setPassengersCountText(int passengersCount) {
        passengersBubble.setPassengersCountText(passengersCount);
    }

    public void setPickupMarkerEnabled(boolean enable) {
        pickUpMarker.setEnabled(enable);
    }

    public void setPickupMarkerVisibility(int visibility) {
        pickUpMarker.setVisibility(visibility);
        // Stays null for values other than the three visibility constants, so the log line shows
        // null for them.
        String visibilityToString = null;
        switch (visibility) {
            case View.VISIBLE: {
                visibilityToString = "VISIBLE";
                break;
            }
            case View.GONE: {
                visibilityToString = "GONE";
                break;
            }
            case View.INVISIBLE: {
                visibilityToString = "INVISIBLE";
                break;
            }
        }
        LOG.debug("setPickupMarkerVisibility: set to " + visibilityToString);
    }

    public void setRemovePassengerIcon(@DrawableRes int drawableResource) {
        passengersBubble.setRemovePassengerIcon(drawableResource);
    }

    public void setRemovePassengersClicklListener(@NonNull View.OnClickListener listener) {
        passengersBubble.setRemovePassengersClicklListener(listener);
    }
}
