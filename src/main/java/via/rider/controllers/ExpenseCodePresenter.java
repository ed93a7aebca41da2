/*
 * Runs an expense-code entry panel: the rider types a code, sees matching stored codes and
 * confirms with a note. The constructor gets an activity-scoped view model, starts a load with an
 * empty query, and wires keyboard, done-button and text-change listeners. Each keystroke filters
 * codes through the database DAO and then subscribes the adapter to the view model's recentCodes.
 * A proposal response supplies the expense code type and the panel's texts and colors. Confirming
 * with both fields filled stores the code and posts ExpenseCodeSelectedEvent on the application
 * event bus.
 */
package via.rider.controllers;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.adapters.ExpenseCodeAdapter;
import via.rider.callbacks.walking.ProposalListener;
import via.rider.components.ExtendedTextWatcher;
import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.eventbus.event.ExpenseCodeSelectedEvent;
import via.rider.frontend.entity.ride.ExpenseCodeDetails;
import via.rider.frontend.entity.ride.ExpenseCodeType;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.ExpenseCodeViewModel;
import via.rider.model.RecentExpenseCode;
import via.rider.repository.ExpenseCodesRepository;
import via.rider.repository.ViaRiderDatabaseManager;
import via.rider.repository.entities.ExpenseCodeEntity;
import via.rider.util.KeyboardVisibilityUtils;

public class ExpenseCodePresenter extends BaseViewController<ExpenseCodeMandatoryView>
        implements ProposalListener {

    private static final ViaLogger logger = ViaLogger.getLogger(ExpenseCodePresenter.class);

    protected ViaRiderActivity activity;

    private ExpenseCodeAdapter recentCodesAdapter;
    private ExpenseCodesRepository expenseCodesRepository;
    private ExpenseCodeViewModel viewModel;
    private ExpenseCodeType expenseCodeType;

    public ExpenseCodePresenter(ViaRiderActivity viaRiderActivity,
                                ExpenseCodeMandatoryView view) {
        super(view);
        activity = viaRiderActivity;
        expenseCodesRepository = new ExpenseCodesRepository();

        // ViewModelProvider scopes the view model to the activity, so it outlives configuration
        // changes and is shared with other users of the same activity.
        viewModel = new ViewModelProvider(activity).get(ExpenseCodeViewModel.class);
        // An empty query starts the initial load before the user types anything.
        viewModel.loadExpenseCodes(ViaRiderDatabaseManager.getInstance().getDatabase().getExpenseCodeDao(), "");
        recentCodesAdapter = new ExpenseCodeAdapter();
        setupListeners();
    }

    /**
     * Tells the view whether the keyboard is shown so it can relayout, and returns false in every
     * case.
     */
    private boolean onVisibilityChanged(final boolean isVisible, final int heightDiff) {
        getView().updateExpenseCodeView(isVisible);
        return false;
    }

    /**
     * Nothing happens unless both code and note are non-empty. The code is saved to the repository
     * before the event is posted.
     */
    private void onDoneClicked(View view) {
        String expenseCode = getView().getSelectedExpenseCode();
        String expenseNote = getView().getExpenseNote();
        if (!TextUtils.isEmpty(expenseCode) && !TextUtils.isEmpty(expenseNote)) {
            expenseCodesRepository.insertOrReplaceExpenseCode(expenseCode);
            ViaRiderApplication
                    .getInstance()
                    .getEventBus()
                    .post(new ExpenseCodeSelectedEvent(expenseCode, expenseNote, "expense_code"));
        }
    }

    /**
     * Used as the adapter's item listener, so tapping a stored code fills it into the input.
     */
    private void showExpenseCode(ExpenseCodeEntity entity) {
        getView().setExpenseCode(entity.getExpenseCodeName());
    }

    /**
     * Receives the raw-cast list from observeRecentCodes and hands it to the paged adapter.
     */
    private void submitRecentCodes(PagedList<ExpenseCodeEntity> codes) {
        recentCodesAdapter.submitList(codes);
    }

    private void setupListeners() {
        KeyboardVisibilityUtils
                .addKeyboardListener(activity, this::onVisibilityChanged);

        getView().setExpenseCodeDoneButtonClickListener(this::onDoneClicked);

        getView().setOnCodeChangeListener(new ExtendedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                viewModel.filterExpenseCodes(activity, ViaRiderDatabaseManager.getInstance().getDatabase().getExpenseCodeDao(), query);
                // Filtering replaces what recentCodes holds, and the observer forwards each new
                // page list to the adapter.
                observeRecentCodes();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit so the done button reflects the current input.
                getView().updateDoneButtonState();
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void observeRecentCodes(){
        // Observation is tied to the activity's lifecycle, so updates stop when the activity is
        // destroyed.
        if (viewModel != null && recentCodesAdapter != null) {
            viewModel.recentCodes.observe(activity, recentCodes -> submitRecentCodes((PagedList) recentCodes));
        }
    }

    /**
     * Resets after hiding, so the next show starts from the view's initial state.
     */
    @Override
    public void hideView() {
        super.hideView();
        resetView();
    }

    public String getExpenseNote() {
        return getView().getExpenseNote();
    }

    public String getSelectedExpenseCode() {
        return getView().getSelectedExpenseCode();
    }

    public int getViewHeight() {
        return getView().getViewHeight();
    }

    public boolean isExpenseCodeVisible() {
        return getView().isExpenseCodeVisible();
    }

    public boolean isDetailsVisible() {
        return getView().isDetailsVisible();
    }

    /**
     * The type is stored even when details are null; the panel's texts and colors change only when
     * details are present.
     */
    @Override
    public void onProposalResponse(ProposalResponse proposal) {
        expenseCodeType = proposal.getExpenseCodeType();
        ExpenseCodeDetails details = proposal.getExpenseCodeDetails();
        if (details != null) {
            getView().setExpenseCodeMessage(details.getTitle());
            getView().setExpenseCodeHint(details.getCodeHint());
            getView().setExpenseCodeDetailsHint(details.getNoteHint());
            getView().setExpenseCodeButtonText(details.getButtonText());
            getView().setTitleBackgroundColor(details.getBackgroundColor());
            getView().setIconColor(details.getIconColor());
        }
    }

    @Override
    public void onProposalError(APIError error) {
        logger.debug("onProposalError: " + error.getMessage());
    }

    /**
     * False when no proposal has arrived yet, because a null type matches neither value.
     */
    public boolean hasExpenseCodeType() {
        return ExpenseCodeType.MANDATORY.equals(expenseCodeType) ||
                ExpenseCodeType.OPTIONAL.equals(expenseCodeType);
    }

    public void resetView() {
        getView().restoreInitialState();
    }

    public void hideKeyboard() {
        getView().hideKeyboard();
    }

    /**
     * Resets first, then subscribes and wires the adapter. The panel is made visible even when the
     * adapter is null.
     */
    public void showRecentCode(RecentExpenseCode recentExpenseCode) {
        resetView();
        observeRecentCodes();
        if (recentCodesAdapter != null) {
            recentCodesAdapter.setListener(this::showExpenseCode);
            getView().setAdapter(recentCodesAdapter);
            getView().setRecentCode(recentExpenseCode);

        }
        getView().setVisibility(View.VISIBLE);
    }

}
