package via.rider.components.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.textfield.TextInputLayout;

import hall.georgia.R;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.ExpenseCodeAdapter;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ExtendedTextWatcher;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.eventbus.event.SelectedFlagEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.RecentExpenseCode;
import via.rider.util.FontLoader;

/**
 * An ExpenseCodeMandatoryView is a View (UI) which holds the logic and components
 * of the mandatory expense code flow.
 */
public class ExpenseCodeMandatoryView extends BaseAddressView {
    private static final ViaLogger logger = ViaLogger.getLogger(ExpenseCodeMandatoryView.class);

    // Reference to the constraint layout which contain all of the views.
    // We need this reference to set the proposal view outline provider & clip to outline.
    private ConstraintLayout inputLayout;

    // Reference to the header views including:
    // 1. Icon view
    // 2. Icon background view (for color)
    // 3. Title view
    // 4. Title background (for color)
    private Group topViewsGroup;
    private ImageView expenseCodeIcon;
    private View iconBackground;
    private CustomTextView messageView;
    private View messageBackground;

    // Expense code input views
    private TextInputLayout codeLayout;
    private CustomEditText codeEditText;

    private TextInputLayout detailsLayout;
    private CustomEditText detailsEditText;

    private CustomButton doneButton;

    // Expense code list view
    private RecyclerView codesList;
    private LinearLayoutManager codesLayoutManager;

    // A view whose height is fixed to the measured height of the input layout.
    private RelativeLayout fixedHeightContainer;

    public ExpenseCodeMandatoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ////////////////////
    // Header views //
    ////////////////////

    /**
     * Set the icon view with the given icon url.
     *
     * @param iconUrl Url for expense code icon.
     */
    public void setExpenseCodeIcon(String iconUrl) {
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(ViaRiderApplication.getInstance2())
                .load(iconUrl)
                .placeholder(R.drawable.ic_expense_code_default))
                .error(R.drawable.ic_expense_code_default))
                .centerCrop())
                .dontAnimate())
                .into(expenseCodeIcon);
    }

    /**
     * Set the icon background color with a given color.
     * @param color Color for icon background.
     */
    public void setIconColor(String color) {
        // -1 marks "not parsed" and triggers the fallback color. An input that parses to opaque
        // white is also -1 as an int, so white gets replaced by the fallback too.
        int colorInt = -1;

        if (!TextUtils.isEmpty(color)) {
            try {
                colorInt = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                logger.debug("Unknown color");
            }
        }

        // Empty, null or unparseable colors all fall back to this resource color.
        if (colorInt == -1) {
            colorInt = ContextCompat.getColor(getContext(), R.color.supportCasePrimaryDark);
        }

        iconBackground.setBackgroundColor(colorInt);
    }

    /**
     * Set the title text associated with the view.
     *
     * @param message Message for the title view text.
     */
    public void setExpenseCodeMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Set the background color for title background view with a given color.
     * @param color Color for title view background.
     */
    public void setTitleBackgroundColor(String color) {
        // Same -1 rule as setIconColor: empty, null, unparseable or opaque white input uses the
        // fallback resource color.
        int colorInt = -1;

        if (!TextUtils.isEmpty(color)) {
            try {
                colorInt = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                logger.debug("Unknown color");
            }
        }

        if (colorInt == -1) {
            colorInt = ContextCompat.getColor(getContext(), R.color.profile_bg_color);
        }

        messageBackground.setBackgroundColor(colorInt);
    }

    ////////////////////////
    // Input views //
    ////////////////////////

    /**
     * Set the expense code label for the view
     *
     * @param label Label for the expense code view.
     */
    public void setExpenseCodeHint(String label) {
        codeLayout.setHint(label);
    }

    /**
     * Set the predefined expense code for the view
     *
     * @param expenseCode Predefined expense code for the view.
     */
    public void setExpenseCode(String expenseCode) {
        codeEditText.setText(expenseCode);
        // Puts the cursor at the end of the new text. A null code throws a NullPointerException
        // here.
        codeEditText.setSelection(expenseCode.length());
    }

    /**
     * Set the expense code details label for the view
     *
     * @param label Label for the expense code details view.
     */
    public void setExpenseCodeDetailsHint(String label) {
        detailsLayout.setHint(label);
    }

    /**
     * Set the on change listener for the expense code input field
     *
     * @param textWatcher Callback for changes in the expense code input field.
     */
    public void setOnCodeChangeListener(ExtendedTextWatcher textWatcher) {
        codeEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Set the done button click listener for the view
     *
     * @param clickListener Callback for the click on done button.
     */
    public void setExpenseCodeDoneButtonClickListener(OnClickListener clickListener) {
        doneButton.setOnClickListener(clickListener);
    }

    /**
     * Set the text for the done button of the view.
     *
     * @param newLabel Text for the done button.
     */
    public void setExpenseCodeButtonText(String newLabel) {
        doneButton.setText(newLabel);
    }

    /**
     * Update the state of the done button based upon the given expense code and details.
     */
    public void updateDoneButtonState() {
        // The done button is enabled only when both the code and the details are non-empty;
        // whitespace alone counts as text.
        boolean shouldEnableDoneButton = (this.codeEditText != null
                && this.detailsEditText != null
                && codeEditText.length() > 0
                && detailsEditText.length() > 0);
        this.doneButton.setEnabled(shouldEnableDoneButton);
        // Enabled state is also shown by alpha, so it must be updated together with setEnabled.
        this.doneButton.setAlpha(shouldEnableDoneButton ? RiderConsts.fullAlpha : RiderConsts.halfAlpha);
    }

    // Checks if the view and both the expense code and details inputs are visible.
    public boolean areInputsVisible() {
        return getVisibility() == VISIBLE && codeLayout.getVisibility() == VISIBLE
                && detailsLayout.getVisibility() == VISIBLE;
    }

    // We can determine if any of the inputs is hidden
    // by inspecting the visibility of the view and
    // against the visibility of every input.
    public boolean isAnyInputHidden() {
        // Returns false when the view is not visible, so this is not simply the negation of
        // areInputsVisible.
        return getVisibility() == VISIBLE && (codeLayout.getVisibility() == GONE
                || detailsLayout.getVisibility() == GONE);
    }

    public boolean isExpenseCodeVisible() {
        return getVisibility() == VISIBLE && codeLayout.getVisibility() == VISIBLE;
    }

    public boolean isDetailsVisible() {
        return getVisibility() == VISIBLE && detailsLayout.getVisibility() == VISIBLE;
    }

    ////////////////////////
    // Expense code list view //
    ////////////////////////

    /**
     * Set the adapter for the expense codes list view.
     *
     * @param adapter The adapter for the expense codes list view.
     */
    public void setAdapter(ExpenseCodeAdapter adapter) {
        codesList.setAdapter(adapter);
    }

    ///////////////////////
    // Container view //
    ///////////////////////

    public int getViewHeight() {

        // The proposal padding counts on both sides of the width but only once in the returned
        // height.
        int margin = getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
        int horizontalPaddings = margin * 2;

        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth - horizontalPaddings, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        inputLayout.measure(widthMeasureSpec, heightMeasureSpec);
        // With a 16 px margin on a 1080 px screen the layout is measured at 1048 px wide, and 16
        // px is added to its height.
        return margin + inputLayout.getMeasuredHeight();
    }

    @Override
    protected void initViews() {
        super.initViews();

        inputLayout = findViewById(R.id.constraintLayoutInput);

        // Find header views includes both icon and title views.
        topViewsGroup = findViewById(R.id.topViews);
        iconBackground = findViewById(R.id.expenseCodeIconBackground);
        messageBackground = findViewById(R.id.expenseCodeMessageBackground);
        expenseCodeIcon = findViewById(R.id.ivExpenseCode);
        messageView = findViewById(R.id.tvExpenseCodeMessage);

        // Find the expense code input views.
        codeLayout = findViewById(R.id.code);
        detailsLayout = findViewById(R.id.details);
        codeEditText = findViewById(R.id.etExpenseCode);
        detailsEditText = findViewById(R.id.etExpenseCodeDetails);

        // Find the done button.
        doneButton = findViewById(R.id.btnDone);

        // Find the list view which contain expense codes.
        codesList = findViewById(R.id.rvExpenseCodes);
        codesLayoutManager = new LinearLayoutManager(getContext());
        codesList.setLayoutManager(codesLayoutManager);
        // Without an item animator, list changes show at once with no change animation.
        codesList.setItemAnimator(null);

        // Set outline provider for proposal view
        ProposalsViewOutlineProvider outlineProvider = new ProposalsViewOutlineProvider(ProposalsViewOutlineProvider.RoundedArea.TOP);
        inputLayout.setOutlineProvider(outlineProvider);
        inputLayout.setClipToOutline(true);

        // set onFocusChangeListener for inputs
        codeEditText.setOnFocusChangeListener((view, hasFocus) -> onCodeFocusChanged(view, hasFocus));
        detailsEditText.setOnFocusChangeListener((view, hasFocus) -> onDetailsFocusChanged(view, hasFocus));

        // set onClickListener for inputs
        codeEditText.setOnClickListener(this::onCodeClicked);
        detailsEditText.setOnClickListener(this::onDetailsClicked);

        // set onEditorActionListener for inputs
        codeEditText.setOnEditorActionListener(editorActionListener);
        detailsEditText.setOnEditorActionListener(editorActionListener);

        // Only details changes update the button here; code changes reach it only through whatever
        // watcher is passed to setOnCodeChangeListener.
        detailsEditText.addTextChangedListener(new ExtendedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateDoneButtonState();
            }
        });

        // Find the view whose height we fix.
        fixedHeightContainer = this.findViewById(R.id.rlFixedHeight);

        // Measure the input layout to get its height.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        inputLayout.measure(widthMeasureSpec, heightMeasureSpec);

        // Set the measured height as the height of the fixed container.
        RelativeLayout.LayoutParams fixedHeightLayoutParams = (RelativeLayout.LayoutParams) fixedHeightContainer.getLayoutParams();
        fixedHeightLayoutParams.height = inputLayout.getMeasuredHeight();
        fixedHeightContainer.setLayoutParams(fixedHeightLayoutParams);
    }

    ///////////////////
    // Listeners //
    ///////////////////

    private TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> handleEditorAction(v, actionId, event);

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either a hardware Enter key or the IME done action closes the keyboard and consumes the
        // event; other actions keep the default handling.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(getContext());
            return true;
        }
        return false;
    }

    ////////////////////////
    // Input views //
    ////////////////////////

    /**
     * Show the input views and hide the list of recent expense codes.
     */
    private void showInputViews() {
        codeLayout.setVisibility(VISIBLE);
        detailsLayout.setVisibility(VISIBLE);
        doneButton.setVisibility(VISIBLE);
        topViewsGroup.setVisibility(VISIBLE);
        codesList.setVisibility(GONE);
        // Posts false so listeners know the recent codes list is closed.
        ViaRiderApplication.getInstance2().getEventBus().post(new SelectedFlagEvent(false));
    }

    /**
     * Set the typeface for the given text input layout label.
     *
     * @param layout TextInputLayout for which we want to change the label typeface.
     * @param hasFocus Indicate if the layout has focus or not.
     */
    private void applyLabelTypeface(TextInputLayout layout, boolean hasFocus) {
        Typeface labelTypeface = FontLoader.getTypeface(getContext(),
                getResources().getString(hasFocus ? R.string.typeface_bold : R.string.typeface_light));
        layout.setTypeface(labelTypeface);
    }

    /**
     * Callback when the expense code view gain/loss focus.
     *
     * @param hasFocus Indicate if the expense code view has focus or not.
     */
    private void onCodeFocusChanged(View view, boolean hasFocus) {
        logger.debug("mExpenseCodeEditText: hasFocus = " + hasFocus);
        applyLabelTypeface(codeLayout, hasFocus);

        if (hasFocus) {
            // A click is handled the same as gaining focus, because an already focused field gets
            // no new focus callback.
            updateExpenseCodeView(true);
        }
    }

    /**
     * Callback when the expense code details view gain/loss focus.
     *
     * @param hasFocus Indicate if the expense code details view has focus or not.
     */
    private void onDetailsFocusChanged(View view, boolean hasFocus) {
        logger.debug("mExpenseNoteEditText: hasFocus = " + hasFocus);
        applyLabelTypeface(detailsLayout, hasFocus);

        if (hasFocus) {
            updateExpenseCodeView(true);
        }
    }

    private void onCodeClicked(View v) {
        // Only a field that already has focus is handled here; the first tap is covered by the
        // focus listener.
        if (codeEditText.hasFocus()) {
            updateExpenseCodeView(true);
        }
    }

    private void onDetailsClicked(View v) {
        if (detailsEditText.hasFocus()) {
            updateExpenseCodeView(true);
        }
    }

    ///////////////////
    // Public API //
    ///////////////////

    /**
     * Restore the initial state of the widget, showing the input views
     * and not the list of recent expense codes.
     */
    public void restoreInitialState() {
        logger.debug("restoreInitialState");
        showInputViews();

        // The input views are shown first, and only then are both fields cleared. Clearing details
        // updates the done button through its watcher.
        codeEditText.setText("");
        detailsEditText.setText("");
    }

    /** Hide the keyboard. */
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext());
    }

    /** Update the expense code view depending on the state of the keyboard.
     *
     * @param isKeyboardOpen Indicate if the keyboard is open or not.
     */
    public void updateExpenseCodeView(boolean isKeyboardOpen) {
        logger.debug("updateExpenseCodeView: isKeyboardOpen = " + isKeyboardOpen);

        if (isKeyboardOpen) {
            logger.debug("updateExpenseCodeView: mExpenseCodeEditText = " + codeEditText.hasFocus()
                    + ", , mExpenseNoteEditText = " + detailsEditText.hasFocus());
            // While the code field has focus only the recent codes list is shown under it; focus
            // on the details field shows the full form instead.
            detailsLayout.setVisibility(codeEditText.hasFocus() ? GONE : VISIBLE);
            doneButton.setVisibility(codeEditText.hasFocus() ? GONE : VISIBLE);
            topViewsGroup.setVisibility(codeEditText.hasFocus() ? GONE : VISIBLE);
            codesList.setVisibility(codeEditText.hasFocus() ? VISIBLE : GONE);

            RelativeLayout.LayoutParams fixedHeightLayoutParams = (RelativeLayout.LayoutParams) fixedHeightContainer.getLayoutParams();
            // Clears the container margins. showInputViews does not put them back.
            fixedHeightLayoutParams.setMargins(0, 0, 0, 0);
            fixedHeightContainer.setLayoutParams(fixedHeightLayoutParams);

            // The list-open event is posted only when the view is visible, and it is posted even
            // when the details field has focus.
            if (getVisibility() == View.VISIBLE) {
                ViaRiderApplication.getInstance2().getEventBus().post(new SelectedFlagEvent(true));}
        } else {
            showInputViews();
        }
    }

    /** @return The current text in the expense code details EditText. */
    public String getExpenseNote() {
        return detailsEditText.getText().toString();
    }

    /** @return The current text in the expense code EditText. */
    public String getSelectedExpenseCode() {
        return codeEditText.getText().toString();
    }

    public void setRecentCode(RecentExpenseCode recentCode) {
        // A null recent code leaves both fields unchanged.
        if (recentCode != null) {
            logger.debug("EXPENSE_CODE, setRecentCode");
            codeEditText.setText(recentCode.getExpenseCode());
            detailsEditText.setText(recentCode.getMemo());
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.expense_code_mandatory_view;
    }
}
