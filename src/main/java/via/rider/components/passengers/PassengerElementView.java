/*
 * A ConstraintLayout row that shows one passenger category and lets the rider step its count up
 * and down within the minimum and maximum carried by a bound PlusOneType. bindPlusOneType must run
 * before any count method, button click or enable setter, because all of them read plusOneType
 * directly. Every count change goes through updatePassengersCount, which writes the count back
 * into the PlusOneType, refreshes the count text, recomputes the add and remove button states,
 * optionally reports the PlusOneType to the callback, and rebuilds the TalkBack descriptions. A
 * switch with id notEditablePassengerSwitch can also set the count to 0 or 1 through
 * onCheckedChanged when this view is its listener.
 */
package via.rider.components.passengers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

/**
 * Implements OnCheckedChangeListener so it can be registered on a switch; only the switch with id
 * notEditablePassengerSwitch is handled.
 */
public class PassengerElementView extends ConstraintLayout implements CompoundButton.OnCheckedChangeListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(PassengerElementView.class);

    private CustomTextView titleView;
    private CustomTextView subtitleView;
    private Group passengersGroup;
    private View removeButton;
    private CustomTextView passengersCountView;
    private View addButton;
    private CustomTextView notEditableLogoView;

    /**
     * The bound model, changed in place by setCurrentPassengersCount, so the object passed to
     * bindPlusOneType holds the current count.
     */
    private PlusOneType plusOneType;
    /**
     * Null until setPlusOneCallback or bindPlusOneType runs; notifyCallback skips the call while
     * it is null.
     */
    private ActionCallback<PlusOneType> plusOneCallback;

    public PassengerElementView(Context context) {
        this(context, null);
    }

    public PassengerElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassengerElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated and the child views looked up during construction, so the layout
        // from getLayoutResourceId must contain every id used in initViews or setting the click
        // listeners fails.
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        initLayout(context);

        titleView = findViewById(R.id.tvPassengerTitle);
        subtitleView = findViewById(R.id.tvPassengerSubTitle);
        passengersGroup = findViewById(R.id.editablePassengersGroup);
        removeButton = findViewById(R.id.ivRemovePassengerBtn);
        passengersCountView = findViewById(R.id.tvPassengersCount);
        addButton = findViewById(R.id.ivAddPassengerBtn);
        notEditableLogoView = findViewById(R.id.tvNotEditablePassengerLogo);

        initListeners();
    }

    private void initListeners() {
        // Taps go through increase and decrease, which keep the count within the min and max
        // themselves, so a tap at a limit does nothing.
        setAddPassengerBtnClickListener(this::onAddClicked);
        setRemovePassengerBtnClickListener(this::onRemoveClicked);
    }

    private void onAddClicked(View view) {
        increasePassengersCount();
    }

    private void onRemoveClicked(View view) {
        decreasePassengersCount();
    }

    /**
     * Passed as a supplier to ObjectUtils.resolveOrElse in updatePassengersCount, with 0 as the
     * fallback.
     */
    private Integer maxPassengers() {
        return plusOneType.getMaxPassengersCount();
    }

    private Integer minPassengers() {
        return plusOneType.getMinPassengersCount();
    }

    protected int getLayoutResourceId() {
        return R.layout.passenger_element_view;
    }

    protected void initLayout(@NonNull Context context) {
        inflate(context, getLayoutResourceId(), this);
        // The same horizontal dimension is used on both sides; top and bottom padding are zero.
        setPadding(getResources().getDimensionPixelSize(R.dimen.pu_do_margin_right), 0, getResources().getDimensionPixelSize(R.dimen.pu_do_margin_right), 0);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // The row stays focusable for TalkBack but is not announced as clickable; the add and
        // remove buttons carry the actions.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // Remove the "double tap to activate" talkback string
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(false);
            }
        });
    }

    public int getCurrentPassengersCount() {
        return plusOneType.getCurrentPassengersCount();
    }

    /**
     * Example: max 3, current 2 gives 3, the callback fires and the add button disables; at
     * current 3 nothing changes and no callback fires.
     */
    public void increasePassengersCount() {
        if (plusOneType.getCurrentPassengersCount() < plusOneType.getMaxPassengersCount()) {
            updatePassengersCount(plusOneType.getCurrentPassengersCount() + 1, true);
        }
    }

    /**
     * Example: min 1, current 2 gives 1 and the remove button disables; at current 1 the call is
     * ignored.
     */
    public void decreasePassengersCount() {
        if (plusOneType.getCurrentPassengersCount() > plusOneType.getMinPassengersCount()) {
            updatePassengersCount(plusOneType.getCurrentPassengersCount() - 1, true);
        }
    }

    private void notifyCallback(@NonNull PlusOneType plusOneType) {
        if (plusOneCallback != null) {
            plusOneCallback.call(plusOneType);
        }
    }

    private void updateContentDescriptions(String title, String subtitle, int count) {
        // The title and subtitle are joined with one space, e.g. "Adults" and "12+" give "Adults
        // 12+"; an empty subtitle leaves the title alone.
        String titleWithSubTitle = title;
        if (!TextUtils.isEmpty(subtitle)) {
            titleWithSubTitle += " " + subtitle;
        }

        // Both descriptions take the same two format arguments, the joined label and the count, so
        // TalkBack announces the category and its current value.
        removeButton.setContentDescription(getContext().getString(R.string.talkback_pu_remove_passenger_type, titleWithSubTitle, count));
        addButton.setContentDescription(getContext().getString(R.string.talkback_pu_add_passenger_type, titleWithSubTitle, count));
    }

    public void setAddPassengersBtnEnabled(boolean enabled) {
        final int passengersCount = getCurrentPassengersCount();

        // The caller's flag is ANDed with count below max, so passing true cannot enable the
        // button at the limit (count 3, max 3 stays disabled).
        addButton.setEnabled(enabled && passengersCount < plusOneType.getMaxPassengersCount());
        addButton.setClickable(enabled && passengersCount < plusOneType.getMaxPassengersCount());
        // Focusable stays true even when disabled, so TalkBack can still reach and announce the
        // button.
        addButton.setFocusable(true);
    }

    public void setRemovePassengersBtnEnabled(boolean enabled) {
        final int passengersCount = getCurrentPassengersCount();

        // Mirrors the add button: enabled only when the flag is true and the count is above the
        // minimum.
        removeButton.setEnabled(enabled && passengersCount > plusOneType.getMinPassengersCount());
        removeButton.setClickable(enabled && passengersCount > plusOneType.getMinPassengersCount());
        removeButton.setFocusable(true);
    }

    public PlusOneType getPlusOneType() {
        return plusOneType;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.notEditablePassengerSwitch) {
            if (buttonView.isEnabled()) {
                // Checked sets the count to 1 and unchecked to 0, and the callback is notified.
                updatePassengersCount(isChecked ? 1 : 0, true);
            } else {
                // revert the UI back without a callback
                buttonView.setOnCheckedChangeListener(null);
                // The listener was removed just above, so this setChecked does not re-enter
                // onCheckedChanged; flipping isChecked restores the state before the tap, and the
                // listener is attached again afterwards.
                buttonView.setChecked(!buttonView.isChecked());
                buttonView.setOnCheckedChangeListener(this);
            }
        }
    }

    public PassengerElementView setPlusOneCallback(@NonNull ActionCallback<PlusOneType> plusOneCallback) {
        this.plusOneCallback = plusOneCallback;
        return this;
    }

    public PassengerElementView setNotEditablePassengersLogo(@NonNull String logoRes) {
        notEditableLogoView.setText(logoRes);
        return this;
    }

    public PassengerElementView setSubtitle(@Nullable String subtitle) {
        // Null or empty hides the subtitle with GONE so it takes no space; any text shows it
        // again.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(VISIBLE);
        }
        return this;
    }

    public PassengerElementView setTitle(@NonNull String title) {
        titleView.setText(title);
        return this;
    }

    public PassengerElementView bindPlusOneType(@NonNull PlusOneType plusOneType,
                                                @NonNull ActionCallback<PlusOneType> plusOneCallback) {
        LOG.debug("PassengerElementView: setPlusOneType");
        // Stored first, because setTitle, updatePassengersCount and the enable setters below all
        // read it.
        this.plusOneType = plusOneType;

        setEditablePassengersGroupVisibility(VISIBLE);
        String title = this.plusOneType.getTitle();
        setTitle(title);
        String subtitle = this.plusOneType.getSubtitle();
        setSubtitle(subtitle);

        // The callback is set before the first count update, but that update passes false, so
        // binding never triggers the callback.
        setPlusOneCallback(plusOneCallback);
        // Raises a count below the minimum, e.g. current 0 with min 1 gives 1, and
        // updatePassengersCount writes it back into the PlusOneType; a count above the maximum is
        // left as is.
        int currentPassengersCount = Math.max(this.plusOneType.getCurrentPassengersCount(), this.plusOneType.getMinPassengersCount());
        updatePassengersCount(currentPassengersCount, false);
        updateContentDescriptions(title, subtitle, currentPassengersCount);

        // With an empty icon the logo text is not touched, so earlier text stays.
        if (!TextUtils.isEmpty(this.plusOneType.getIcon())) {
            setNotEditablePassengersLogo(this.plusOneType.getIcon());
        }

        return this;
    }

    private void setAddPassengerBtnClickListener(@NonNull OnClickListener onClickListener) {
        addButton.setOnClickListener(onClickListener);
    }

    private void setEditablePassengersCountText(@NonNull String count) {
        passengersCountView.setText(count);
    }

    private void setEditablePassengersGroupVisibility(int visibility) {
        passengersGroup.setVisibility(visibility);
    }

    private void setRemovePassengerBtnClickListener(@NonNull OnClickListener onClickListener) {
        removeButton.setOnClickListener(onClickListener);
    }

    private void updatePassengersCount(@IntRange(from = 0) int passengersCount, boolean notifyCallback) {
        LOG.debug("PassengerElementView: setPassengersCount = " + passengersCount);

        // The model is updated first; the text and the enable checks below then read the new count
        // back from it.
        plusOneType.setCurrentPassengersCount(passengersCount);
        setEditablePassengersCountText(String.valueOf(plusOneType.getCurrentPassengersCount()));

        // Manage enabled state of add and remove button
        setAddPassengersBtnEnabled(plusOneType.getCurrentPassengersCount() < ObjectUtils.resolveOrElse(this::maxPassengers, 0));
        setRemovePassengersBtnEnabled(plusOneType.getCurrentPassengersCount() > ObjectUtils.resolveOrElse(this::minPassengers, 0));

        // User actions pass true; bindPlusOneType passes false so the initial display is silent.
        if (notifyCallback) {
            notifyCallback(plusOneType);
        }

        // Rebuilt on every change so the announced count matches the shown value.
        updateContentDescriptions(plusOneType.getTitle(),
                plusOneType.getSubtitle(),
                passengersCount);
    }
}
