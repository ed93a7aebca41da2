package via.rider.components.map;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import hall.georgia.R;

import java.util.List;

import app.viewmodel.BaseCustomView;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.ExpenseCodeAdapter;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.ExtendedTextWatcher;
import via.rider.eventbus.event.SelectedFlagEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.databinding.FragmentProposalBinding;
import via.rider.model.RecentExpenseCode;
import via.rider.repository.entities.ExpenseCodeEntity;
import via.rider.util.FontLoader;
import via.rider.viewmodel.ProposalViewModel;
import via.smvvm.dimensions.DimensionsHelper;
import via.smvvm.dimensions.Dimension;

/**
 * This class holds all the functionality for ExpenseCodeView which is different to support when it's
 * shown. This view should group everything related to the expense code selection screen.
 */
public class ExpenseCodeMandatoryViewNew extends BaseCustomView<FragmentProposalBinding, ProposalViewModel> {

    private final int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private final int screenHeight = getResources().getDisplayMetrics().heightPixels;
    private static final ViaLogger logger = ViaLogger.getLogger(ExpenseCodeMandatoryViewNew.class);

    private ConstraintLayout inputLayout;
    private Group topViewsGroup;

    private View iconBackground;
    private View titleBackground;
    private ImageView iconImageView;

    private TextInputLayout codeInputLayout;
    private CustomEditText expenseCodeEditText;
    private TextInputLayout noteInputLayout;
    private CustomEditText expenseNoteEditText;
    private CustomButton doneButton;
    private RecyclerView expenseCodesList;

    private LinearLayoutManager layoutManager;
    private RelativeLayout fixedHeightLayout;

    private TextView.OnEditorActionListener editorActionListener = this::onEditorAction;

    public ExpenseCodeMandatoryViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method shows the default selection view and hides everything related to the filter functionality.
     */
    private void showDefaultViews() {
        codeInputLayout.setVisibility(VISIBLE);
        noteInputLayout.setVisibility(VISIBLE);
        doneButton.setVisibility(VISIBLE);
        topViewsGroup.setVisibility(VISIBLE);
        expenseCodesList.setVisibility(View.GONE);
        ViaRiderApplication.getInstance2().getEventBus().post(new SelectedFlagEvent(false));
    }

    /**
     * This updates the typeface of each {@link TextInputLayout} to the correct one based on
     * {@link android.view.View.OnFocusChangeListener#onFocusChange(View, boolean)} status.
     * - Bold when is focused.
     * - Light when is not focused.
     *
     * @param inputLayout the input layout to be updated based on focus status.
     * @param hasFocus    Whether the View has focus.
     */
    private void updateTypeface(TextInputLayout inputLayout, boolean hasFocus) {
        inputLayout.setTypeface(FontLoader.getTypeface(getContext(), hasFocus ?
                getResources().getString(R.string.typeface_bold) : getResources().getString(R.string.typeface_light))
        );
    }

    /**
     * This method handles {@link android.view.View.OnFocusChangeListener#onFocusChange(View, boolean)}
     * for the expense code input text view.
     *
     * @param view     The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    private void onExpenseCodeFocusChanged(View view, boolean hasFocus) {
        logger.debug("mExpenseCodeEditText: hasFocus = " + hasFocus);
        updateTypeface(codeInputLayout, hasFocus);
        if (hasFocus) {
            updateExpenseCodeView(true);
        }
    }

    /**
     * This method handles {@link android.view.View.OnFocusChangeListener#onFocusChange(View, boolean)}
     * for the expense note input text view.
     *
     * @param view     The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    private void onExpenseNoteFocusChanged(View view, boolean hasFocus) {
        logger.debug("mExpenseNoteEditText: hasFocus = " + hasFocus);
        updateTypeface(noteInputLayout, hasFocus);
        if (hasFocus) {
            updateExpenseCodeView(true);
        }
    }

    /**
     * This method notifies when the user the expense code input has been clicked.
     *
     * @param view the view that has been clicked.
     */
    private void onExpenseCodeClicked(View view) {
        // A click on a field that already has focus raises no focus change, so the click handler
        // shows the list again.
        if (expenseCodeEditText.hasFocus()) {
            updateExpenseCodeView(true);
        }
    }

    /**
     * This method notifies when the user the expense note input has been clicked.
     *
     * @param view the view that has been clicked.
     */
    private void onExpenseNoteClicked(View view) {
        if (expenseNoteEditText.hasFocus()) {
            updateExpenseCodeView(true);
        }
    }

    /**
     * Hides the keyboard and passes the entered expense code and note to the view model.
     *
     * @param view the view that has been clicked.
     */
    private void onDoneClicked(View view) {
        KeyboardUtils.hideKeyboard(getContext());
        // Empty strings can be passed here if the button was never disabled. Enabling depends on
        // updateDoneButtonState, which is called only from the text watchers.
        getViewModel().onExpenseCodeDone(getSelectedExpenseCode(), getExpenseNote());
    }

    /**
     * This method notifies when the user has triggered the action button from the keyboard.
     *
     * @param v        The view whose state has changed.
     * @param actionId identifier of the action. This will be either the identifier you supplied,
     *                 or {@link EditorInfo#IME_NULL} if being called due to the enter key being pressed.
     * @param event    If triggered by an enter key, this is the event; otherwise, this is null.
     * @return Return true if you have consumed the action, else false.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Hide the keyboard on done or enter actions.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(getContext());
            return true;
        }
        return false;
    }

    /**
     * This method handles when the user selects an expense code from the list.
     *
     * @param expenseCodeEntity the selected expense code.
     */
    private void onExpenseCodeSelected(ExpenseCodeEntity expenseCodeEntity) {
        // Setting the text fires the code watcher, which forwards the name to the view model as if
        // it had been typed.
        expenseCodeEditText.setText(expenseCodeEntity.getExpenseCodeName());
    }

    @Override
    public void onViewModelChanged(ProposalViewModel viewModel) {
        super.onViewModelChanged(viewModel);

        // The keyboard state stored in the view model is applied to the layout on every new model,
        // so the layout follows the model rather than the current focus.
        updateExpenseCodeView(viewModel.isKeyboardOpen());

        if (!viewModel.isKeyboardOpen()) {
            KeyboardUtils.hideKeyboard(getContext());
        }
    }

    /**
     * This method shows the default list of view that are part of the base screen, hiding everything
     * related to expense codes, clear the expense code and expense note text.
     */
    public void restoreInitialState() {
        logger.debug("restoreInitialState");
        showDefaultViews();
        expenseCodeEditText.setText("");
        expenseNoteEditText.setText("");
    }

    /**
     * This method handles which expense code view should be displayed. If the keyboard is opened
     * show the Expense Code List. If closed show default views.
     *
     * @param isKeyboardOpen whether the keyboard is open or not.
     */
    public void updateExpenseCodeView(boolean isKeyboardOpen) {
        logger.debug("updateExpenseCodeView: isKeyboardOpen = " + isKeyboardOpen);
        if (isKeyboardOpen) {
            logger.debug("updateExpenseCodeView: mExpenseCodeEditText = " +
                    expenseCodeEditText.hasFocus() + ", , mExpenseNoteEditText = " +
                    expenseNoteEditText.hasFocus());

            // The four visibilities depend only on whether the code field has focus. With focus,
            // the list replaces the note, the Done button and the header; focus on the note field
            // keeps the default layout.
            noteInputLayout.setVisibility(expenseCodeEditText.hasFocus() ? GONE : VISIBLE);
            doneButton.setVisibility(expenseCodeEditText.hasFocus() ? GONE : VISIBLE);
            topViewsGroup.setVisibility(expenseCodeEditText.hasFocus() ? GONE : VISIBLE);
            expenseCodesList.setVisibility(expenseCodeEditText.hasFocus() ? VISIBLE : GONE);

            // Send when keyboard is open
            if (this.getVisibility() == View.VISIBLE) {
                ViaRiderApplication.getInstance2().getEventBus().post(new SelectedFlagEvent(true));
            }
        } else {
            showDefaultViews();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        inputLayout = (ConstraintLayout) findViewById(R.id.constraintLayoutInput);
        topViewsGroup = (Group) findViewById(R.id.topViews);

        iconBackground = findViewById(R.id.expenseCodeIconBackground);
        titleBackground = findViewById(R.id.expenseCodeMessageBackground);
        iconImageView = (ImageView) findViewById(R.id.ivExpenseCode);

        codeInputLayout = findViewById(R.id.code);
        noteInputLayout = findViewById(R.id.details);
        expenseCodeEditText = (CustomEditText) findViewById(R.id.etExpenseCode);
        expenseNoteEditText = (CustomEditText) findViewById(R.id.etExpenseCodeDetails);
        doneButton = (CustomButton) findViewById(R.id.btnDone);
        expenseCodesList = (RecyclerView) findViewById(R.id.rvExpenseCodes);

        layoutManager = new LinearLayoutManager(getContext());
        expenseCodesList.setLayoutManager(layoutManager);
        // With no item animator, the list changes without animation while it is filtered on each
        // keystroke.
        expenseCodesList.setItemAnimator(null);

        // Setting the adapter also registers the selection callback, so any adapter set later must
        // go through setAdapter.
        setAdapter(new ExpenseCodeAdapter());

        inputLayout.setOutlineProvider(new ProposalsViewOutlineProvider(ProposalsViewOutlineProvider.RoundedArea.TOP));
        inputLayout.setClipToOutline(true);
        expenseCodeEditText.setOnFocusChangeListener(this::onExpenseCodeFocusChanged);
        expenseNoteEditText.setOnFocusChangeListener(this::onExpenseNoteFocusChanged);
        expenseCodeEditText.setOnClickListener(this::onExpenseCodeClicked);
        expenseNoteEditText.setOnClickListener(this::onExpenseNoteClicked);
        expenseCodeEditText.setOnEditorActionListener(editorActionListener);
        expenseNoteEditText.setOnEditorActionListener(editorActionListener);
        expenseNoteEditText.addTextChangedListener(new ExtendedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateDoneButtonState();
            }
        });
        expenseCodeEditText.addTextChangedListener(new ExtendedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text set before a view model is attached, for example by setRecentExpenseCode,
                // neither reaches the view model nor refreshes the Done button from this watcher.
                if (getViewModelLiveData() != null && getViewModelLiveData().getValue() != null) {
                    getViewModelLiveData().getValue().loadExpenseCodes(s.toString());
                    updateDoneButtonState();
                }
            }
        });
        doneButton.setOnClickListener(this::onDoneClicked);

        // Fix the container height to the measured height of the input panel
        fixedHeightLayout = findViewById(R.id.rlFixedHeight);
        // The panel is measured with AT_MOST bounds so it takes its natural height, which then
        // fixes the container height; a later change in the panel's content does not resize the
        // container.
        int panelWidth = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST);
        int panelHeight = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        inputLayout.measure(panelWidth, panelHeight);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) fixedHeightLayout.getLayoutParams();
        // Any measured height works here, including zero when the panel has no content; nothing is
        // reserved beyond the panel itself.
        params.height = inputLayout.getMeasuredHeight();
        fixedHeightLayout.setLayoutParams(params);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.expense_code_mandatory_view_new;
    }

    public String getExpenseNote() {
        return expenseNoteEditText.getText().toString();
    }

    public String getSelectedExpenseCode() {
        return expenseCodeEditText.getText().toString();
    }

    public int getViewHeight() {
        int padding = getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
        // The panel is measured EXACTLY at the screen width less padding on both sides. For
        // example, a 1080 px screen with 32 px padding gives a width of 1016 px, so wrapped text
        // gives the same height as on screen.
        int panelWidth = MeasureSpec.makeMeasureSpec(screenWidth - 2 * padding, MeasureSpec.EXACTLY);
        int panelHeight = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        inputLayout.measure(panelWidth, panelHeight);
        // One padding is added to the panel height, for example a 400 px panel with 32 px padding
        // reports 432. It measures inputLayout again on every call, which replaces the measurement
        // made in initViews.
        return inputLayout.getMeasuredHeight() + padding;
    }

    @Override
    protected void observeViewModel(MutableLiveData<ProposalViewModel> viewModelLiveData) {
        getBinding().setViewModel(viewModelLiveData);
    }

    /**
     * This method will update the [Done] button state. The button should be disabled when the
     * expense code text or expense note text are empty.
     */
    public void updateDoneButtonState() {
        // The null checks cover calls before initViews has run. doneButton itself is not checked,
        // so such a call still needs the views to be bound first.
        boolean shouldEnable = expenseCodeEditText != null && expenseNoteEditText != null &&
                expenseCodeEditText.length() > 0 && expenseNoteEditText.length() > 0;

        doneButton.setEnabled(shouldEnable);
        doneButton.setAlpha(shouldEnable ? RiderConsts.fullAlpha : RiderConsts.halfAlpha);
    }

    /**
     * Sets the adapter to this view.
     *
     * @param adapter to be set
     */
    public void setAdapter(ExpenseCodeAdapter adapter) {
        expenseCodesList.setAdapter(adapter);
        adapter.setListener(this::onExpenseCodeSelected);
    }

    public void setExpenseCode(String expenseCode) {
        expenseCodeEditText.setText(expenseCode);
        // The cursor moves to the end of the new text. expenseCode must not be null, because its
        // length is read.
        expenseCodeEditText.setSelection(expenseCode.length());
    }

    /**
     * This updates the {@link ImageView} with the passed icon image URL using Glide.
     *
     * @param iconUrl to be set.
     */
    public void setExpenseCodeIcon(String iconUrl) {
        Glide.with(ViaRiderApplication.getInstance2()).load(iconUrl).placeholder(R.drawable.ic_expense_code_default)
                .error(R.drawable.ic_expense_code_default).centerCrop().dontAnimate().into(iconImageView);
    }

    /**
     * This method updates the background color of the icon.
     *
     * @param iconBackgroundColor a {@link String} representing the color to be set.
     */
    public void setIconColor(String iconBackgroundColor) {
        int iconBackgroundColorInt = Color.WHITE;
        if (!TextUtils.isEmpty(iconBackgroundColor)) {
            try {
                iconBackgroundColorInt = Color.parseColor(iconBackgroundColor);
            } catch (IllegalArgumentException e) {
                // If there's an invalid color, we will change it to the default one.
                logger.debug("Unknown color");
            }
        }

        // Both unparsable input and an explicit white color end up here, so white can never be
        // shown; it is replaced by the support color resource.
        if (iconBackgroundColorInt == Color.WHITE) {
            iconBackgroundColorInt = ContextCompat.getColor(getContext(), R.color.supportCasePrimaryDark);
        }

        iconBackground.setBackgroundColor(iconBackgroundColorInt);
    }

    /**
     * This updates the expense information that is used when the user clicks on RECENT option.
     *
     * @param recentExpenseCode containing the information to be loaded.
     */
    public void setRecentExpenseCode(RecentExpenseCode recentExpenseCode) {
        if (recentExpenseCode != null) {
            logger.debug("EXPENSE_CODE, setRecentCode");
            expenseCodeEditText.setText(recentExpenseCode.getExpenseCode());
            expenseNoteEditText.setText(recentExpenseCode.getMemo());
        }
    }

    /**
     * This method updates the background color of the title.
     *
     * @param titleBackgroundColor a {@link String} representing the color to be set.
     */
    public void setTitleBackgroundColor(String titleBackgroundColor) {
        int titleBackgroundColorInt = Color.WHITE;
        if (!TextUtils.isEmpty(titleBackgroundColor)) {
            try {
                titleBackgroundColorInt = Color.parseColor(titleBackgroundColor);
            } catch (IllegalArgumentException e) {
                // If there's an invalid color, we will change it to the default one.
                logger.debug("Unknown color");
            }
        }

        // Unparsable, empty and explicit white values all fall back to the profile background
        // color resource, so a white title background is never applied.
        if (titleBackgroundColorInt == Color.WHITE) {
            titleBackgroundColorInt = ContextCompat.getColor(getContext(), R.color.profile_bg_color);
        }

        titleBackground.setBackgroundColor(titleBackgroundColorInt);
    }

    /**
     * Sets the visibility of this view, restoring the initial state when it gets hidden.
     *
     * @param visibility One of {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    @Override
    public void setVisibility(int visibility) {
        // Check if we are moving from VISIBLE to a hidden state
        if (this.getVisibility() == View.VISIBLE && visibility != View.VISIBLE) {
            // restoreInitialState runs before the visibility changes. While this view is still
            // VISIBLE, showDefaultViews posts SelectedFlagEvent(false) and both fields are
            // cleared.
            restoreInitialState();
        }
        super.setVisibility(visibility);
    }

    @Nullable
    @Override
    public List<Dimension> getDimensions() {
        return DimensionsHelper.getDimensions(this);
    }
}
