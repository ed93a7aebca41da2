/*
 * Shows a horizontal row of tip option buttons and turns taps on them into tip selections for a
 * TipSelectionListener. Options are held in a SortedList whose batched callback creates, rebinds
 * and removes TippingOptionItem children of optionsContainer, so list changes reach the screen
 * only after dispatchLastEvent. Tapping a regular option selects it and notifies the listener.
 * Tapping the custom option, which counts only when it is last, runs a chain of animations: center
 * the option, then reveal the amount editor. Submitting runs the reverse chain, with an optional
 * warning dialog for large amounts first. Callers report back through onSelectionLoaded or
 * onTippingError, which hide the progress indicators shown when the listener was notified.
 */
package via.rider.components.tipping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.SortedList;

import hall.georgia.R;

import java.util.List;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.TipSelectionListener;
import via.rider.callbacks.VisibilityCallback;
import via.rider.components.CustomHorizontalScrollView;
import via.rider.components.CustomTextView;
import via.rider.components.ExtendedTextWatcher;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TipOption;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.managers.PaymentManager;
import via.rider.util.DialogUtils;
import via.rider.util.StringUtils2;
import via.rider.infra.interfaces.ActionCallback;

public class TippingOptionsScroller extends LinearLayout implements View.OnClickListener {

    /**
     * Shared logger; every message is prefixed with "Tipping:" so the component's trace can be
     * filtered.
     */
    private static final ViaLogger LOGGER = ViaLogger.getLogger(TippingOptionsScroller.class);

    // Animation times in ms.
    private static final Long EXPAND_DURATION_MS = 400L;
    /**
     * The collapse duration is also used as the editor's width-animation length and as the delay
     * before collapsing and before showing the keyboard.
     */
    private static final Long COLLAPSE_DURATION_MS = 200L;
    /**
     * The fade is nested inside the longer animations; shrinkCustomTip starts it 150 ms in (200 -
     * 50) so that it ends together with the width change.
     */
    private static final Long FADE_DURATION_MS = 50L;

    /**
     * Options are white when pressed or selected and use the default tipping color otherwise; the
     * empty state set matches everything, so it must stay last or it would shadow the others.
     * Built at class load from the application instance, which therefore must already exist.
     */
    protected static final ColorStateList DEFAULT_TEXT_COLORS = new ColorStateList(
            new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            },
            new int[]{
                    Color.WHITE,
                    Color.WHITE,
                    ContextCompat.getColor(ViaRiderApplication.getInstance2().getApplicationContext(), R.color.tipping_option_default_text_color)
            });

    /**
     * Same state order as the default list, with the shared-taxi selected color for pressed and
     * selected options.
     */
    private static final ColorStateList SHARED_TAXI_TEXT_COLORS = new ColorStateList(
            new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            },
            new int[]{
                    ContextCompat.getColor(ViaRiderApplication.getInstance2().getApplicationContext(), R.color.tipping_st_selected_color),
                    ContextCompat.getColor(ViaRiderApplication.getInstance2().getApplicationContext(), R.color.tipping_st_selected_color),
                    ContextCompat.getColor(ViaRiderApplication.getInstance2().getApplicationContext(), R.color.tipping_option_default_text_color)
            });

    /**
     * The scroll view's scrolling is turned off while the custom editor is open and turned back on
     * when it collapses.
     */
    private CustomHorizontalScrollView scrollView;
    private LinearLayout optionsContainer;
    /**
     * Shown and hidden together with the progress bars in setProgressBarVisibility; otherwise kept
     * GONE.
     */
    private View tippingTouchCatcher;
    /**
     * Its width is animated between optionSize and the full component width when opening and
     * closing the editor.
     */
    private RelativeLayout customTipLayout;
    private View closeCustomTipButton;
    private CustomTextView closeCustomTipText;
    private CustomTipEditText customTipEditText;
    private CustomTextView currencyText;
    private View customTipOkButton;

    /**
     * When false, resizeOptionsToFit leaves option sizes alone; clearOptions sets it back to true.
     */
    private boolean allowDynamicOptionsSize = true;

    private int defaultItemMargin;
    private int smallItemMargin;

    /**
     * Upper bound for optionSize; resizeOptionsToFit never grows options beyond it.
     */
    private int maxOptionSize = ViaRiderApplication.getInstance2().getResources().getDimensionPixelSize(R.dimen.tipping_option_size);
    /**
     * Current option width; the expand and collapse animations use it to compute the side spaces
     * and the editor's start and end widths.
     */
    private int optionSize = maxOptionSize;

    /**
     * Used both for the custom amount label on the option and in the large-amount warning message.
     */
    private String currency;

    /**
     * Picks the backgrounds and text colors; any supplier other than SHARED_TAXI gets the default
     * look.
     */
    private RideSupplier rideSupplier = RideSupplier.VIA;

    /**
     * Integer.MIN_VALUE means nothing is selected; getSelectedTip returns null for it and
     * updateSelection then deselects every item.
     */
    private int selectedPosition = Integer.MIN_VALUE;
    /**
     * Set by onSelectionLoaded and read back by onTippingError to restore the selection after a
     * failed request.
     */
    private Integer savedSelection = null;

    /**
     * Needed for the large-amount warning dialog; while it is null the warning is skipped and the
     * amount is applied directly.
     */
    private Activity parentActivity;
    private TipSelectionListener selectionListener;
    private VisibilityCallback customTipAnimationListener;
    /**
     * While false, setProgressBarVisibility does nothing, so neither progress bars nor the touch
     * catcher change.
     */
    private boolean progressBarEnabled = false;

    /**
     * Buffers SortedList events and merges consecutive ones of the same kind; the views change
     * only when dispatchLastEvent flushes the buffer.
     */
    private SortedList.BatchedCallback batchedCallback = new SortedList.BatchedCallback<>(new SortedList.Callback<TipOption>() {
        @Override
        public int compare(TipOption tipOption, TipOption tipOption1) {
            // Every pair ranks equal, so updateItemAt replaces an item in place and positions
            // follow the index arithmetic in setTippingOptions rather than item content.
            return 0;
        }

        @Override
        public void onInserted(int position, int count) {
            LOGGER.debug("Tipping: onInserted(pos: " + position + ", count: " + count + ")");
            // An existing child at index i is reused and rebound; a new view is appended only when
            // the container has no child at that index yet.
            for (int i = position; i < position + count; i++) {

                // create new option if missing
                if (optionsContainer.getChildCount() <= i) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            getResources().getDimensionPixelSize(R.dimen.tipping_option_size));

                    // Weight 1 shares leftover row width equally among options; the height comes
                    // from the fixed option size dimension.
                    layoutParams.weight = 1;
                    TippingOptionItem tippingOptionView = new TippingOptionItem(getContext());
                    tippingOptionView.setLayoutParams(layoutParams);
                    optionsContainer.addView(tippingOptionView);
                }

                // Binding is done after creation so that new and reused views get the same text,
                // colors, spacing and click handler.
                updateOptionView(i);
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            LOGGER.debug("Tipping: onRemoved(pos: " + position + ", count: " + count + ")");
            // remove from the end so earlier removals don't shift the remaining indices
            for (int i = position + count - 1; i >= position; i--) {
                if (i < optionsContainer.getChildCount()) {
                    // The bounds check skips indices that have no view, so a removal event for a
                    // position that was never shown does nothing.
                    optionsContainer.removeViewAt(i);
                }
            }
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            LOGGER.debug("Tipping: onInserted(from: " + fromPosition + ", to: " + toPosition + ")");
            // Both ends are rebound from their current list items, so each view shows whatever
            // option now sits at its index.
            updateOptionView(fromPosition);
            updateOptionView(toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            LOGGER.debug("Tipping: onChanged(pos: " + position + ", count: " + count + ")");
            for (int i = position; i < position + count; i++) {
                updateOptionView(i);
            }
        }

        @Override
        public boolean areContentsTheSame(TipOption oldItem, TipOption newItem) {
            // Equality decides both identity and content, so an update with an equal option raises
            // no change event and the view is not rebound.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(TipOption item1, TipOption item2) {
            return item1.equals(item2);
        }
    });

    /**
     * Backing data for the row; every change must be followed by
     * batchedCallback.dispatchLastEvent() before the views reflect it.
     */
    private SortedList<TipOption> tippingOptions = new SortedList<>(TipOption.class, batchedCallback);

    public TippingOptionsScroller(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0, 0);
    }

    /**
     * pos must be between 0 and size - 1; SortedList.get throws for other indices.
     */
    @Nullable
    private TipOption getOptionAt(int pos) {
        return tippingOptions == null ? null : tippingOptions.get(pos);
    }

    private String getStringRes(@StringRes int resId) {
        return getResources().getString(resId);
    }

    /**
     * The cast holds because onInserted is the only place that adds children to the container.
     */
    private TippingOptionItem getOptionView(int pos) {
        return (TippingOptionItem) optionsContainer.getChildAt(pos);
    }

    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflates the scroller layout into this view, so every findViewById below resolves inside
        // it.
        LinearLayout.inflate(getContext(), R.layout.tipping_scroller, this);
        defaultItemMargin = context.getResources().getDimensionPixelSize(R.dimen.tipping_item_default_margin);
        smallItemMargin = context.getResources().getDimensionPixelSize(R.dimen.tipping_item_small_margin);

        scrollView = (CustomHorizontalScrollView) findViewById(R.id.hsvTippingScroller);
        scrollView.setSmoothScrollingEnabled(false);
        optionsContainer = (LinearLayout) findViewById(R.id.llTippingOptions);
        tippingTouchCatcher = findViewById(R.id.tippingTouchCatcher);
        // The touch catcher starts hidden; only setProgressBarVisibility shows it.
        tippingTouchCatcher.setVisibility(GONE);

        customTipLayout = (RelativeLayout) findViewById(R.id.rlCustomTip);
        customTipOkButton = customTipLayout.findViewById(R.id.customTipOkBtn);
        // Uses the supplier as it stands at construction (VIA by default); setRideSupplier updates
        // it later.
        customTipOkButton.setBackgroundResource(getOkButtonBackgroundRes(rideSupplier));
        customTipOkButton.setOnClickListener(this);

        customTipEditText = (CustomTipEditText) customTipLayout.findViewById(R.id.etCustomTip);
        customTipEditText.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.tipping_custom_value_underline_color), PorterDuff.Mode.SRC_IN);
        customTipEditText.addTextChangedListener(new ExtendedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Integer amountInCents = parseAmountToCents(s.toString());
                // The OK button is shown only for a parseable amount above zero: "2.5" gives 250
                // cents and shows it, while "0", "" or "abc" hide it.
                customTipOkButton.setVisibility((amountInCents != null && amountInCents > 0) ? VISIBLE : GONE);
            }
        });

        // The Done action submits the amount and applies it as the selected tip.
        customTipEditText.setOnEditorActionListener((v, actionId, event) -> onCustomTipEditorAction(v, actionId, event));

        currencyText = (CustomTextView) customTipLayout.findViewById(R.id.tvCustomTipCurrency);

        closeCustomTipButton = customTipLayout.findViewById(R.id.llCloseCustomTipBtn);
        closeCustomTipButton.setOnClickListener(this);
        closeCustomTipText = (CustomTextView) customTipLayout.findViewById(R.id.tvCloseCustomTipBtnText);
    }

    /**
     * The "yes" answer in the large-amount dialog applies the amount and reports true to the
     * callback.
     */
    private void onWarningConfirmed(boolean updateSelectedTipValue, ActionCallback<Boolean> callback, DialogInterface di, int v) {
        finishCustomTipInput(true, updateSelectedTipValue, callback);
    }

    /**
     * The "no" answer leaves the stored amount alone and reports false, then reopens the keyboard
     * that was hidden before the dialog so the user can fix the value.
     */
    private void onWarningCancelled(boolean updateSelectedTipValue, ActionCallback<Boolean> callback, DialogInterface di, int v) {
        finishCustomTipInput(false, updateSelectedTipValue, callback);
        KeyboardUtils.showKeyboard(parentActivity);
    }

    private void onCollapseSpaceUpdate(TippingOptionItem optionView, ValueAnimator animation) {
        applySpaceAnimation(optionView, animation);
    }

    /**
     * Each frame writes the animated width straight into the layout params; requestLayout is
     * needed for the new width to take effect.
     */
    private void onTipWidthShrinkUpdate(ValueAnimator animation) {
        customTipLayout.getLayoutParams().width = (int) animation.getAnimatedValue();
        customTipLayout.requestLayout();
    }

    private void onExpandSpaceUpdate(TippingOptionItem optionView, ValueAnimator animation) {
        applySpaceAnimation(optionView, animation);
    }

    private void onTipWidthExpandUpdate(ValueAnimator animation) {
        customTipLayout.getLayoutParams().width = (int) animation.getAnimatedValue();
        customTipLayout.requestLayout();
    }

    /**
     * Returns true for every action, so the editor consumes them all, but only Done submits the
     * amount.
     */
    private boolean onCustomTipEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitCustomTip(true);
        }
        return true;
    }

    private void collapseCustomTipView(TippingOptionItem optionView) {
        shrinkCustomTip(optionView);
    }

    /**
     * Scrolls fully right, where the custom option sits, keeping it in view while its spaces grow
     * or shrink.
     */
    private void scrollToEnd() {
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    private void onOptionClicked(TipOption tipOption, int position, TippingOptionItem optionView, View v) {
        // Only the last option, when flagged custom, opens the editor; a custom option elsewhere
        // behaves like a regular one.
        if (tipOption.isCustom() && position == getLastElementPosition()) {
            LOGGER.debug("Tipping: Click on custom tip option");
            // Falls back to the default back label when the option supplies none.
            closeCustomTipText.setText(TextUtils.isEmpty(tipOption.getBackButtonTitle()) ?
                    getResources().getString(R.string.custom_tip_back) :
                    tipOption.getBackButtonTitle());
            // The expanded flag keeps a second tap from restarting the animations while the editor
            // is open.
            if (!optionView.isViewExpanded()) {
                expandCustomTip(optionView);
            }
        } else {
            LOGGER.debug("Tipping: Click on regular tip option");
            // A regular option is stored and highlighted before the listener is told, with a null
            // amount since the option carries its own.
            selectedPosition = position;
            updateSelection(selectedPosition, true);
            notifySelectionListener(selectedPosition, null, tipOption);
        }
    }

    /**
     * Fills blank fields of the incoming custom option from the current one, so a user-entered
     * amount survives a refresh. For example, a stored amount of 500 carries over when the new
     * option has no amount, but a new title always wins. Mutates result and returns it.
     */
    private TipOption copyCustomFields(@NonNull TipOption dataObject, @NonNull TipOption result) {
        if (result.getAmount() == null) {
            result.setAmount(dataObject.getAmount());
        }

        if (TextUtils.isEmpty(result.getSubtext())) {
            result.setSubtext(dataObject.getSubtext());
        }

        if (TextUtils.isEmpty(result.getTitle())) {
            result.setTitle(dataObject.getTitle());
        }

        if (TextUtils.isEmpty(result.getSubtitle())) {
            result.setSubtitle(dataObject.getSubtitle());
        }

        if (TextUtils.isEmpty(result.getBackButtonTitle())) {
            result.setBackButtonTitle(dataObject.getBackButtonTitle());
        }

        return result;
    }

    /**
     * Runs after the editor closes: puts the stored custom amount back into the editor, discarding
     * unsubmitted typing, then reports the editor as hidden.
     */
    private void restoreCustomTipState() {
        TipOption customTip = getCustomTippingObject();
        if (customTip != null) {
            setCustomAmountEditText(customTip.getAmount());
        }

        if (customTipAnimationListener != null) {
            customTipAnimationListener.onShow();
        }
    }

    /**
     * Applies and closes only when truthy; the callback always receives truthy, so callers learn
     * whether the amount was accepted.
     */
    private void finishCustomTipInput(boolean truthy, boolean updateSelectedTipValue, ActionCallback<Boolean> callback) {
        if (truthy) {
            setAndCloseCustomTip(updateSelectedTipValue);
        }

        if (callback != null) {
            callback.call(truthy);
        }
    }

    /**
     * Exactly one item can end up selected. The item at position gets the given flag and every
     * other item is cleared, so a position outside the row, such as Integer.MIN_VALUE, clears them
     * all.
     */
    private void updateSelection(int position, boolean selected) {
        LOGGER.debug("Tipping: selection change. pos: " + position + ", selected: " + selected);

        if (optionsContainer != null && optionsContainer.getChildCount() > 0) {
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                TippingOptionItem optionItem = getOptionView(i);

                if (i == position) {
                    optionItem.setOptionSelected(selected);
                } else {
                    optionItem.setOptionSelected(false);
                }
            }
        }
    }

    /**
     * Fetch custom tipping option object
     */
    @Nullable
    private TipOption getCustomTippingObject() {
        // Scans backwards, so when several options are custom the last one is returned; returns
        // null for an empty list.
        if (tippingOptions != null && tippingOptions.size() > 0) {
            for (int i = tippingOptions.size() - 1; i >= 0; i--) {
                if (tippingOptions.get(i).isCustom()) {
                    return tippingOptions.get(i);
                }
            }
        }

        return null;
    }

    private int getLastElementPosition() {
        return getItemsCount() - 1;
    }

    /**
     * More than four options switch to the small margin, so larger rows stay compact.
     */
    private int getSuggestedItemMargin() {
        return getItemsCount() > 4 ? smallItemMargin : defaultItemMargin;
    }

    /**
     * The progress bar appears only when a position or amount is passed; a call with both null, as
     * from onTippingError, just informs the listener. With no listener, nothing happens at all.
     */
    private void notifySelectionListener(@Nullable Integer pos, @Nullable Integer amountInCents, @Nullable TipOption tippingOption) {
        if (selectionListener != null) {
            if (pos != null || amountInCents != null) {
                setProgressBarVisibility(VISIBLE);
            }

            selectionListener.onTipSelected(pos, amountInCents, tippingOption);
        }
    }

    private void applySpaceAnimation(@Nullable TippingOptionItem optionView, @Nullable ValueAnimator animation) {
        if (optionView != null) {
            // A null animation zeroes both spaces, which resetCustomTip uses for an immediate
            // collapse. Otherwise both sides get the same animated width, keeping the option
            // centered.
            optionView.setLeftSpaceWidth(animation == null ? 0 : (int) animation.getAnimatedValue());
            optionView.setRightSpaceWidth(animation == null ? 0 : (int) animation.getAnimatedValue());
            optionsContainer.requestLayout();
            // Posted so the scroll runs after the layout pass triggered above, when the new
            // content width is known.
            optionsContainer.post(() -> scrollToEnd());
        }
    }

    private void updateOptionView(int position) {
        LOGGER.debug("Tipping: update item #" + position);
        // Both the view and the list must have this index; events for positions not yet shown are
        // ignored.
        if (optionsContainer.getChildCount() <= position || getItemsCount() <= position) {
            return;
        }

        TippingOptionItem optionView = getOptionView(position);
        TipOption tipOption = getOptionAt(position);

        if (tipOption == null || optionView == null) {
            return;
        }

        optionView.setPosition(position);
        // Only a custom option in the last position acts as the custom tip, matching the check in
        // onOptionClicked.
        optionView.setIsCustomTip(tipOption.isCustom() && position == getLastElementPosition());

        optionView.setTag("TippingOptionView" + position);

        // An expanded option's spaces are driven by the animators, so rebinding must not overwrite
        // them; the last option gets no right margin.
        if (!optionView.isViewExpanded()) {
            optionView.setRightSpaceWidth(position == getLastElementPosition() ? 0 : getSuggestedItemMargin());
        }

        optionView.setOptionBackground(getOptionBackgroundRes(rideSupplier));
        optionView.setOptionSelected(position == selectedPosition);
        optionView.setMainText(tipOption.getTitle());

        // A custom amount is pushed to the option and the editor only when it is positive and the
        // option is last.
        if (tipOption.isCustom() && tipOption.getAmount() != null && tipOption.getAmount() > 0 && position == getLastElementPosition()) {
            optionView.setCustomTipValue(tipOption.getAmount(), currency);
            setCustomAmountEditText(tipOption.getAmount());
        }

        if (TextUtils.isEmpty(tipOption.getSubtitle())) {
            optionView.setSecondaryTippingVisibility(GONE);
        } else {
            optionView.setSecondaryText(tipOption.getSubtitle());
            optionView.setSecondaryTippingVisibility(VISIBLE);
        }

        optionView.setMainTextColor(getTextColorStates(rideSupplier));
        optionView.setSecondaryTextColor(getTextColorStates(rideSupplier));
        // The listener captures this option and position, so rebinding after a change replaces it
        // with the current values.
        optionView.setOnClickListener((v) -> onOptionClicked(tipOption, position, optionView, v));
    }

    /**
     * Shrinks options so that one to four of them fill the component width. Larger rows, disabled
     * resizing or an empty container keep their sizes.
     */
    private void resizeOptionsToFit() {
        if (getItemsCount() <= 0 || getItemsCount() > 4 || !allowDynamicOptionsSize || optionsContainer.getChildCount() <= 0) {
            return;
        }

        // Uses the first item's right space as the per-item margin. For example, width 1000 with 4
        // items and a 20 px space gives (1000 - 80) / 4 = 230, capped at maxOptionSize.
        int totalMargin = getItemsCount() * getOptionView(0).getRightSpace();
        // Before the first layout getWidth() is 0, so the width measured in onMeasure is used
        // instead.
        int componentSize = (getWidth() > 0 ? getWidth() : getMeasuredWidth());

        int newSize = (componentSize - totalMargin) / getItemsCount();

        // A zero or negative result, as with an unmeasured width, leaves the current size
        // unchanged.
        if (newSize > 0) {
            optionSize = Math.min(newSize, maxOptionSize);
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                getOptionView(i).setSize(optionSize);
            }
        }
    }

    private void submitCustomTip(boolean updateSelectedTipValue) {
        submitCustomTipWithWarning(updateSelectedTipValue, null);
    }

    /**
     * Large amounts need confirmation only when they are to be applied and an activity is
     * available. For example, "15" parses to 1500 cents, which is above 1000, and asks first,
     * while "9.99" (999 cents) is applied directly.
     */
    private void submitCustomTipWithWarning(boolean updateSelectedTipValue, ActionCallback<Boolean> callback) {
        String enteredValue = customTipEditText.getText().toString();

        // show additional dialog when enter large values (more than 1000 cents)
        if (parentActivity != null && updateSelectedTipValue
                && !TextUtils.isEmpty(enteredValue)
                && parseAmountToCents(enteredValue) != null
                && parseAmountToCents(enteredValue) > 1000) {

            // The keyboard is hidden so the dialog isn't covered; cancelling reopens it.
            KeyboardUtils.hideKeyboard(parentActivity, customTipEditText);
            // The message shows the text as typed, not the parsed amount.
            String message = getResources().getString(R.string.custom_tip_warning, currency, enteredValue);

            DialogUtils.showAlertWithTwoButtons(parentActivity, message,
                    getStringRes(R.string.yes), (di, v) -> onWarningConfirmed(updateSelectedTipValue, callback, di, v),
                    getStringRes(R.string.no), (di, v) -> onWarningCancelled(updateSelectedTipValue, callback, di, v),
                    false);
        } else {
            finishCustomTipInput(true, updateSelectedTipValue, callback);
        }
    }

    /**
     * Does nothing but hide the keyboard when no custom option is expanded. Otherwise it
     * optionally stores the typed amount in both the option view and its TipOption, then schedules
     * the collapse.
     */
    private void setAndCloseCustomTip(boolean updateSelectedTipValue) {
        TippingOptionItem optionView = getExpandedView();
        String tipValue = customTipEditText.getText().toString();
        KeyboardUtils.hideKeyboard(getContext(), customTipEditText);

        if (optionView != null) {
            // An empty editor leaves the stored amount untouched even when applying.
            if (updateSelectedTipValue && !TextUtils.isEmpty(tipValue)) {
                optionView.setCustomTipValue(parseAmountToCents(tipValue), currency);

                TipOption customTipOption = getCustomTippingObject();

                if (customTipOption != null) {
                    customTipOption.setAmount(parseAmountToCents(tipValue));
                    // The subtitle is taken from the view, so the data object matches what
                    // setCustomTipValue displayed.
                    customTipOption.setSubtitle(optionView.getSecondaryText());
                }
            }

            optionView.setSecondaryTippingVisibility(TextUtils.isEmpty(optionView.getSecondaryText()) ? GONE : VISIBLE);
            // The collapse starts 200 ms later on the main thread.
            ActivityUtil.scheduleOnMainThread(() -> collapseCustomTipView(optionView), COLLAPSE_DURATION_MS);

            // When applying, selection and listener notification happen right away, before the
            // collapse animation runs.
            if (updateSelectedTipValue) {
                applyCustomTipAmount(optionView, tipValue);
            }
        }
    }

    private void setCustomAmountEditText(@Nullable Integer changeAmountCents) {
        // Amounts are stored in cents and shown in currency units: 1250 becomes 12.5 before
        // formatting, and null or non-positive values clear the field.
        customTipEditText.setText((changeAmountCents == null || changeAmountCents <= 0) ? "" : StringUtils2.formatDecimal(changeAmountCents / 100f));
    }

    private void setProgressBarVisibility(int visibility) {
        LOGGER.debug("Tipping: setProgressBarVisibility: " + visibility);

        // Has no effect unless progress bars are enabled and options exist.
        if (!progressBarEnabled || optionsContainer == null || optionsContainer.getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            TippingOptionItem optionItem = getOptionView(i);
            // Only the selected option shows the requested progress state; every other option's
            // bar is hidden.
            optionItem.setProgressBarVisibility(optionItem.isOptionSelected() ? visibility : GONE);
            // The touch catcher follows the requested visibility.
            tippingTouchCatcher.setVisibility(visibility);
        }
    }

    /**
     * Second half of the close sequence, started when the editor has shrunk. Both side spaces go
     * from half the free width to 0; for example, width 1000 and option size 200 run from 400 to 0
     * over 400 ms.
     */
    private void animateOptionSpacing(@NonNull TippingOptionItem optionView) {
        int leftSpace = (getWidth() - optionSize) / 2;
        int rightSpace = 0;

        ValueAnimator animator = ValueAnimator.ofInt(leftSpace, rightSpace);
        animator.setDuration(EXPAND_DURATION_MS);
        animator.addUpdateListener(animation -> onCollapseSpaceUpdate(optionView, animation));
        // Only at the end is scrolling restored, the expanded flag cleared and the editor refilled
        // from the stored amount, so mid-animation rebinding leaves the spacing alone.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scrollView.setScrollEnabled(true);
                optionView.setViewExpanded(false);
                restoreCustomTipState();
            }
        });

        animator.start();
    }

    /**
     * Makes the custom option the selection and reports its amount. Input that does not parse
     * changes nothing.
     */
    private void applyCustomTipAmount(@NonNull TippingOptionItem optionView, @NonNull String amount) {
        Integer amountInCents = parseAmountToCents(amount);

        if (amountInCents == null) {
            return;
        }

        // The stored position and the highlight are both taken from the view's position, which
        // updateOptionView keeps in sync with its index.
        selectedPosition = optionView.getPosition();
        updateSelection(optionView.getPosition(), true);

        if (selectionListener != null) {
            TipOption selectedTipOption = getOptionAt(optionView.getPosition());

            if (selectedTipOption != null) {
                // The amount is written into the TipOption before notifying, so the listener sees
                // the new value.
                selectedTipOption.setAmount(amountInCents);
                notifySelectionListener(null, amountInCents, selectedTipOption);
            }
        }
    }

    /**
     * Converts typed text to cents, accepting a comma as the decimal separator.
     */
    @Nullable
    private Integer parseAmountToCents(@NonNull String amount) {
        try {
            double doubleValue = Double.parseDouble(amount.replace(",", "."));
            // Rounds to the nearest cent: "12,345" gives 1234.5, which rounds to 1235.
            // Double.intValue() saturates, so huge inputs come out as Integer.MAX_VALUE.
            return Double.valueOf(Math.round(doubleValue * 100)).intValue();
        } catch (NumberFormatException | NullPointerException e) {
            LOGGER.debug("Tipping: Unable to convert value = " + amount + " to int value");
            return null;
        }
    }

    /**
     * First half of the close sequence: the editor shrinks from full width back to the option size
     * while fading out, then hides and hands over to animateOptionSpacing.
     */
    private void shrinkCustomTip(@NonNull TippingOptionItem optionView) {
        AnimatorSet animatorSet = new AnimatorSet();

        Animator fadeAnimation = ObjectAnimator.ofFloat(customTipLayout, View.ALPHA, RiderConsts.fullAlpha.floatValue(), RiderConsts.noAlpha.floatValue())
                .setDuration(FADE_DURATION_MS);
        fadeAnimation.setStartDelay(COLLAPSE_DURATION_MS - FADE_DURATION_MS);

        ValueAnimator sizeAnimation = ValueAnimator.ofInt(getWidth(), optionSize).setDuration(COLLAPSE_DURATION_MS);
        sizeAnimation.addUpdateListener(animation -> onTipWidthShrinkUpdate(animation));

        animatorSet.playTogether(fadeAnimation, sizeAnimation);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                customTipLayout.setVisibility(GONE);
                animateOptionSpacing(optionView);
            }
        });

        animatorSet.start();
    }

    /**
     * First half of the open sequence. The expanded flag is set before anything moves so that
     * rebinding during the animation keeps its spacing.
     */
    private void expandCustomTip(@NonNull TippingOptionItem optionView) {
        optionView.setViewExpanded(true);

        int leftSpace = 0;
        // Both side spaces grow from 0 to half the free width, centering the option: with width
        // 1000 and size 200, 400 + 200 + 400 fills the row.
        int rightSpace = (getWidth() - optionSize) / 2;

        ValueAnimator animator = ValueAnimator.ofInt(leftSpace, rightSpace);
        animator.setDuration(EXPAND_DURATION_MS);
        animator.addUpdateListener(animation -> onExpandSpaceUpdate(optionView, animation));
        // The 50 ms start delay mirrors the fade length used by the editor animations.
        animator.setStartDelay(FADE_DURATION_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Scrolling is locked while the editor covers the row, and the editor is revealed
                // only once the option is centered.
                scrollView.setScrollEnabled(false);
                revealCustomTipEditor(optionView);
            }
        });

        animator.start();
    }

    /**
     * Second half of the open sequence: the editor grows from the option size to the full width
     * while fading in, then takes focus and calls the animation listener's onHide.
     */
    private void revealCustomTipEditor(@NonNull TippingOptionItem optionView) {
        AnimatorSet animatorSet = new AnimatorSet();

        Animator fadeAnimation = ObjectAnimator.ofFloat(customTipLayout, View.ALPHA, RiderConsts.noAlpha.floatValue(), RiderConsts.fullAlpha.floatValue()).setDuration(FADE_DURATION_MS);

        ValueAnimator sizeAnimation = ValueAnimator.ofInt(optionSize, getWidth()).setDuration(COLLAPSE_DURATION_MS);
        sizeAnimation.addUpdateListener(animation -> onTipWidthExpandUpdate(animation));

        animatorSet.playTogether(fadeAnimation, sizeAnimation);

        // The edit text is focused and its text selected when the animation ends;
        // the keyboard is shown only after a further delay.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Made visible at the start so the fade and width change can be seen.
            @Override
            public void onAnimationStart(Animator animation) {
                customTipLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                customTipEditText.requestFocus();
                customTipEditText.setSelection(customTipEditText.length());
                ActivityUtil.scheduleOnMainThread(() -> showCustomTipKeyboard(), COLLAPSE_DURATION_MS);

                if (customTipAnimationListener != null) {
                    customTipAnimationListener.onHide();
                }
            }

            private void showCustomTipKeyboard() {
                KeyboardUtils.forceShowKeyboard(customTipEditText, getContext());
            }
        });

        animatorSet.start();
    }

    /**
     * Null and any supplier other than SHARED_TAXI fall back to the default background.
     */
    @DrawableRes
    protected int getOptionBackgroundRes(@NonNull RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ? R.drawable.tipping_option_st_bg : R.drawable.tipping_option_bg;
    }

    /**
     * Returns the text color states according to the ride supplier.
     *
     * @return The ColorStateList of the tipping options.
     */
    protected ColorStateList getTextColorStates(@NonNull RideSupplier rideSupplier) {
        // Null and any non-shared-taxi supplier get DEFAULT_TEXT_COLORS.
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ? SHARED_TAXI_TEXT_COLORS : DEFAULT_TEXT_COLORS;
    }

    public boolean isCustomTipVisible() {
        return customTipLayout.getVisibility() == VISIBLE;
    }

    /**
     * Undoes an optimistic selection after a failed request: hides progress, restores
     * selectedPosition from savedSelection (or no selection), and re-highlights it.
     */
    public void onTippingError(@NonNull APIError apiError) {
        setProgressBarVisibility(GONE);
        selectedPosition = savedSelection == null ? Integer.MIN_VALUE : savedSelection;
        // With no saved value this calls updateSelection(0, false), which clears every highlight.
        updateSelection(savedSelection == null ? 0 : savedSelection, savedSelection != null);
        // Passing a null position and amount tells the listener without showing the progress bar
        // again.
        notifySelectionListener(null, null, getSelectedTip());
    }

    /**
     * A null value keeps the previous savedSelection; the progress bars are hidden either way.
     */
    public void onSelectionLoaded(@Nullable Integer amountInCents) {
        setProgressBarVisibility(GONE);

        if (amountInCents != null) {
            savedSelection = amountInCents;
        }
    }

    /**
     * Returns the custom amount only while the custom option is the selected one; otherwise null.
     */
    @Nullable
    public Integer getCustomTipCents() {
        TippingOptionItem lastOptionItem = getCustomTipView();
        return (lastOptionItem == null || !lastOptionItem.isOptionSelected()) ? null : lastOptionItem.getCustomTipValue();
    }

    /**
     * Returns the first child flagged as custom; since updateOptionView flags only the last
     * option, that is at most one view.
     */
    @Nullable
    public TippingOptionItem getCustomTipView() {
        if (optionsContainer.getChildCount() > 0) {
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                TippingOptionItem tippingOptionItem = getOptionView(i);

                if (tippingOptionItem.isCustomTip()) {
                    return tippingOptionItem;
                }
            }
        }

        return null;
    }

    /**
     * Non-null only while the custom option is expanded, meaning the editor is opening, open or
     * closing.
     */
    @Nullable
    public TippingOptionItem getExpandedView() {
        TippingOptionItem lastOption = getCustomTipView();
        return (lastOption == null || !lastOption.isViewExpanded()) ? null : lastOption;
    }

    public int getItemsCount() {
        return tippingOptions == null ? 0 : tippingOptions.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null for the no-selection sentinel or a position past the end of the list.
     */
    @Nullable
    public TipOption getSelectedTip() {
        return (selectedPosition >= 0 && tippingOptions != null && tippingOptions.size() > selectedPosition) ? tippingOptions.get(selectedPosition) : null;
    }

    @Nullable
    public String getSelectedTippingText() {
        return getSelectedTip() == null ? null : getSelectedTip().getTitle();
    }

    /**
     * Applies the typed amount for an outside caller; the callback gets true once it is applied,
     * or false if the large-amount warning is declined.
     */
    public void submitCustomTipWithCallback(ActionCallback<Boolean> specificAmountCallback) {
        submitCustomTipWithWarning(true, specificAmountCallback);
    }

    /**
     * Highlights and stores the position, then optionally reports the option's own amount. No
     * check is made here that the position exists in the list.
     */
    public void selectPosition(int position, boolean notifyListener) {
        LOGGER.debug("Tipping: Set selected position to " + position);
        updateSelection(position, true);
        selectedPosition = position;

        if (notifyListener) {
            TipOption selectedTipOption = getOptionAt(position);

            if (selectedTipOption == null) {
                return;
            }

            notifySelectionListener(position, selectedTipOption.getAmount(), selectedTipOption);
        }
    }

    /**
     * OK applies the typed amount; the close button only collapses the editor, and
     * restoreCustomTipState then puts back the stored amount.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customTipOkBtn:
                submitCustomTip(true);
                break;

            case R.id.llCloseCustomTipBtn:
                submitCustomTip(false);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Resizing after super.onMeasure means the measured width is available even before the
        // first layout.
        resizeOptionsToFit();
    }

    /**
     * Clears the current highlight and sets selectedPosition back to the no-selection sentinel.
     */
    public void clearSelection() {
        LOGGER.debug("Tipping: Clear selected value");
        updateSelection(selectedPosition, false);
        selectedPosition = Integer.MIN_VALUE;
    }

    /**
     * Clears all data of the component.
     */
    public void clearOptions() {
        // Resets the list, views, editor, progress state, saved selection and resize flag to their
        // initial values.
        LOGGER.debug("Tipping: Clear options");
        selectedPosition = Integer.MIN_VALUE;
        tippingOptions.clear();
        // The flush runs onRemoved for the cleared items before the container is emptied;
        // removeAllViews then drops any views left over.
        batchedCallback.dispatchLastEvent();
        optionsContainer.removeAllViews();
        customTipEditText.getText().clear();
        customTipLayout.setVisibility(GONE);
        setProgressBarVisibility(GONE);
        savedSelection = null;
        allowDynamicOptionsSize = true;
    }

    /**
     * Return tipping view to it's default state (width & visibility)
     */
    public void resetCustomTip() {
        // Closes the editor at once without animation: width back to the option size, hidden,
        // scrolling on, spacing zeroed and expanded flag cleared.
        customTipLayout.getLayoutParams().width = optionSize;
        customTipLayout.requestLayout();
        customTipLayout.setVisibility(GONE);
        scrollView.setScrollEnabled(true);
        TippingOptionItem expandedView = getExpandedView();
        if (expandedView != null) {
            applySpaceAnimation(expandedView, null);
            expandedView.setViewExpanded(false);
        }
        // Also refills the editor from the stored amount and reports the editor as hidden, as the
        // animated close does.
        restoreCustomTipState();
    }

    public void setAllowDynamicOptionsSize(boolean allowDynamicOptionsSize) {
        this.allowDynamicOptionsSize = allowDynamicOptionsSize;
    }

    public void setCustomTipAnimationListener(VisibilityCallback callback) {
        customTipAnimationListener = callback;
    }

    /**
     * Takes effect only when resizeOptionsToFit passes its checks; otherwise optionSize keeps its
     * previous value.
     */
    public void setMaxTippingOptionSize(@IntRange(from = 0) int maxTippingOptionSize) {
        this.maxOptionSize = maxTippingOptionSize;
        resizeOptionsToFit();
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setProgressBarEnabled(boolean progressBarEnabled) {
        this.progressBarEnabled = progressBarEnabled;
    }

    /**
     * @param rideSupplier supplier of the ride shown by the tipping scroller
     */
    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        // Only the OK button is restyled here; option backgrounds and colors change the next time
        // each option is rebound.
        LOGGER.debug("Tipping: Set ride supplier = " + rideSupplier);
        this.rideSupplier = rideSupplier;

        customTipOkButton.setBackgroundResource(getOkButtonBackgroundRes(rideSupplier));
    }

    public void setSelectedPosition(int position) {
        selectPosition(position, true);
    }

    /**
     * Stored for later use when showing amounts; the editor's currency label updates at once.
     */
    public void setTippingCurrency(@NonNull String currency) {
        LOGGER.debug("Tipping: set currency: " + currency);
        currencyText.setText(currency);
        this.currency = currency;
    }

    /**
     * Updates the options in place by index. Existing positions are replaced, extra options are
     * appended and surplus ones removed, and the result is flushed once at the end.
     */
    public void setTippingOptions(@Nullable List<TipOption> tipOptions) {
        LOGGER.debug("Tipping: Set tipping options");
        // Read before the list changes so that its user-set fields can be copied onto the incoming
        // custom option.
        TipOption customTip = getCustomTippingObject();

        if (tipOptions == null || tipOptions.isEmpty()) {
            tippingOptions.clear();
        } else if (tippingOptions.size() <= 0) {
            // An empty list takes the whole batch at once.
            tippingOptions.addAll(tipOptions);
        } else {
            // With 3 existing and 5 new options, indices 0 to 2 are updated and 3 and 4 are added;
            // with 5 existing and 3 new, 0 to 2 are updated and 4 then 3 are removed.
            for (int i = 0; i < tipOptions.size(); i++) {
                if (tippingOptions.size() > i) {
                    TipOption tipOption = tipOptions.get(i);

                    // Blank fields of the incoming custom option are filled from the current one
                    // before it replaces the old item.
                    if (customTip != null && tipOption.isCustom()) {
                        copyCustomFields(customTip, tipOption);
                    }

                    tippingOptions.updateItemAt(i, tipOption);
                } else {
                    tippingOptions.add(tipOptions.get(i));
                }
            }

            if (tippingOptions.size() > tipOptions.size()) {
                // remove from the end so every surplus option goes
                for (int i = tippingOptions.size() - 1; i >= tipOptions.size(); i--) {
                    tippingOptions.removeItemAt(i);
                }
            }
        }

        // Flushes the buffered events so the option views match the new list.
        batchedCallback.dispatchLastEvent();
        // Passes the resulting option count to PaymentManager.identity.
        PaymentManager.getInstance().identity(tippingOptions.size());
    }

    public void setTippingSelectionListener(@Nullable TipSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Used by updateOptionView for rows of four or fewer options, starting with the next rebind.
     */
    public void setTippingSpaceDefaultSize(int defaultTippingSpace) {
        this.defaultItemMargin = defaultTippingSpace;
    }

    /**
     * Null and any supplier other than SHARED_TAXI get the default OK button background.
     */
    @DrawableRes
    protected int getOkButtonBackgroundRes(@NonNull RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ? R.drawable.custom_st_tip_ok_btn : R.drawable.custom_tip_ok_btn;
    }
}
