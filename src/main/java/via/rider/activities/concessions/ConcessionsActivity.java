/*
 * Shows the rider's concession settings in a list and sends edits back through a
 * ConcessionsViewModel. onCreate builds the list, creates the LiveData observer before the
 * ViewModel that observes with it, passes the intent extras into the ViewModel and attaches the
 * adapter. onResume asks the ViewModel to load concessions. Each loading, success or error
 * resource switches between the progress layout and the settings container. Adapter edits come
 * back through onConcessionChanged: id -1 submits the wavRequired flag, and any other id updates
 * that single concession.
 */
package via.rider.activities.concessions;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.ToolbarActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.adapters.concessions.ConcessionsAdapter;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.error.TException;
import via.rider.frontend.response.BaseConcessionsResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.viewModel.concessions.ConcessionsViewModel;
import via.rider.util.DialogUtils;

public class ConcessionsActivity extends ToolbarActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(ConcessionsActivity.class);
    private RecyclerView concessionsRecyclerView;

    private ConcessionsAdapter concessionsAdapter;
    private ConcessionsViewModel concessionsViewModel;
    private Observer<? super Resource<BaseConcessionsResponse>> resourceObserver;

    /**
     * Builds the launch intent; the three keys are read back by readIntentExtras and
     * setupToolbarTitle.
     */
    public static Intent createIntent(ViaRiderActivity activity, WavInfo wavInfo, String mparticleSource, String toolbarTitle) {
        Intent intent = new Intent(activity, ConcessionsActivity.class);
        intent.putExtra("extraConcessionsActivityWavInfo", wavInfo);
        intent.putExtra("extraConcessionsSourceMparticle", mparticleSource);
        intent.putExtra("extraConcessionsTitle", toolbarTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Must run before initViewModel, which passes resourceObserver to observe, and
        // readIntentExtras needs the ViewModel to exist. LiveData delivers only once the activity
        // is started, so the adapter set up later in onCreate is in place before onResourceChanged
        // uses it.
        initResourceObserver();
        initViewModel();
        readIntentExtras();

        setupAdapter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_concessions_edit;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    private void initViews() {
        //Set loading while updating view
        showLoading(true);

        setupToolbarTitle();
        concessionsRecyclerView = findViewById(R.id.concessionsRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        concessionsRecyclerView.setLayoutManager(llm);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        concessionsRecyclerView.addItemDecoration(divider);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Concessions are reloaded on every resume, but only when credentials exist; the rider id
        // passed is the credentials' own id.
        if (getCredentialsOrNull() != null) {
            concessionsViewModel.loadConcessions(getCredentialsOrNull(), getCityId(), getClientInfo(), getCredentialsOrNull().getId());
        }
    }

    private void initResourceObserver() {
        resourceObserver = this::onResourceChanged;
    }


    /**
     * initialize ConcessionsViewModel
     */
    private void initViewModel() {
        concessionsViewModel = new ViewModelProvider(this).get(ConcessionsViewModel.class);
        concessionsViewModel.getConcessionsResult().observe(this, resourceObserver);
    }

    private void readIntentExtras() {
        if (getIntent().hasExtra("extraConcessionsActivityWavInfo")) {
            concessionsViewModel.setWavInfo((WavInfo) getIntent().getSerializableExtra("extraConcessionsActivityWavInfo"));
        }

        if (getIntent().hasExtra("extraConcessionsSourceMparticle")) {
            // The source string is read back with getSerializableExtra and turned into text with
            // toString.
            concessionsViewModel.setImpressionSource(getIntent().getSerializableExtra("extraConcessionsSourceMparticle").toString());
        }
    }


    private void setupAdapter() {
        concessionsAdapter = new ConcessionsAdapter((concessionId, concessionEnabled, fields, concessionInputs) ->
                onConcessionChanged(concessionId, concessionEnabled, fields, concessionInputs));

        concessionsRecyclerView.setAdapter(concessionsAdapter);
        // With no item animator, each setConcessions call redraws the rows without animation.
        concessionsRecyclerView.setItemAnimator(null);
        concessionsRecyclerView.invalidate();
    }

    private void onResourceChanged(@NonNull Resource<BaseConcessionsResponse> concessionsResource) {
        // A resource with no status is ignored and leaves the current loading state as it is.
        if (concessionsResource.getStatus() == null) {
            return;
        }

        switch (concessionsResource.getStatus()) {
            case LOADING:
                showLoading(true);
                break;

            case SUCCESS:
                // A success without data still hides loading below.
                if (concessionsResource.getData() != null) {
                    handleConcessionsLoaded(concessionsResource.getData());
                }
                showLoading(false);
                break;

            case ERROR:
                // On error the list is reset to the settings held in the ViewModel's stored
                // response, so the rows show the stored values again.
                concessionsAdapter.setConcessions(concessionsViewModel.getConcessionsResponse().getConcessionsSettings());
                showLoading(false);
                showErrorDialog(concessionsResource.getError(), null);
                break;
        }
    }

    @Nullable
    private Void onConcessionChanged(@NonNull Integer concessionId, @NonNull Boolean concessionEnabled, @NonNull ArrayList dynamicFields, @NonNull List concessionInputs) {
        // -1 marks the adapter's submit action, and its boolean is sent as wavRequired; for
        // example, (-1, true, ...) calls submitConcessions(true). The method returns null because
        // the callback type needs a Void result.
        if (concessionId == -1) {
            submitConcessions(concessionEnabled);
        } else {
            updateConcession(concessionId, concessionEnabled, dynamicFields, concessionInputs);
        }
        return null;
    }

    private void handleUpdateError(@NonNull APIError error) {
        handleSettingsError(error);
    }


    private void handleConcessionsLoaded(@NonNull BaseConcessionsResponse response) {

        //set page subtitle
        String toolbarTitle = ObjectUtils.resolveOrNull(() -> response.getConcessionActivityTitles().pageSubTitle);
        // The subtitle from the response replaces tvTitle only when it is non-empty.
        if (!TextUtils.isEmpty(toolbarTitle)) {
            ((TextView) findViewById(R.id.tvTitle)).setText(toolbarTitle);
        }

        String successMessage = ObjectUtils.resolveOrNull(() -> response.getConcessionSuccessMessage());
        if (!TextUtils.isEmpty(successMessage)) {
            DialogUtils.showAlert(this, successMessage);
        }


        //fill the adapter with the loaded concessions settings
        if (ObjectUtils.resolveOrNull(this::getConcessionsSettings) != null) {
            concessionsAdapter.setConcessions(concessionsViewModel.getConcessionsResponse().getConcessionsSettings());
            showLoading(false);
        }

    }

    private void handleSettingsError(@NonNull APIError error) {

        // Applies the same list reset as the ERROR case. The rethrow separates TException from
        // other APIErrors, and both branches show the same error dialog.
        concessionsAdapter.setConcessions(concessionsViewModel.getConcessionsResponse().getConcessionsSettings());
        showLoading(false);
        try {
            throw error;
        } catch (TException exception) {
            showErrorDialog(error, null);
        } catch (APIError apiError) {
            showErrorDialog(error, null);
        }
    }


    private void onUpdateSuccess(UpdateProfileResponse response) {
        DialogUtils.showAlert(this, response.getMessage());
        // Loading stays visible after the message; onGetAccountResponse hides it when the account
        // response arrives.
        showLoading(true);
    }

    private void onAccountLoaded(@NonNull GetAccountResponse response) {
        onGetAccountResponse(response);
    }

    private void onGetAccountResponse(@NonNull GetAccountResponse response) {
        // update app settings with the account
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(response);
        // hide the progress view
        showLoading(false);
    }

    @Nullable
    private List getConcessionsSettings(){
        return concessionsViewModel.getConcessionsResponse().getConcessionsSettings();
    }

    private void updateConcession(@NonNull int concessionId, Boolean concessionEnabled, @NonNull ArrayList<Map<String, String>> dynamicFields, @NonNull List concessionInputs) {
        // Sends one concession's full edit (its id, enabled flag, dynamic field maps and inputs)
        // together with the rider id from the credentials.
        concessionsViewModel.setConcession(getCredentialsOrNull(), getCityId(), getClientInfo(),
                this.getCredentialsOrNull().getId(), concessionId, concessionEnabled, dynamicFields, concessionInputs);
    }

    private void submitConcessions(Boolean wavRequired) {
        // Loading is shown before the request; onUpdateSuccess, onAccountLoaded and
        // handleUpdateError receive its outcome.
        showLoading(true);
        concessionsViewModel.updateWavRequired(getCredentialsOrNull(), getCityId(), getClientInfo(),
                wavRequired, this::onUpdateSuccess, this::onAccountLoaded, this::handleUpdateError);
    }

    private void showLoading(boolean show) {
        // The edit container and the progress layout are toggled as a pair, so exactly one of them
        // is visible.
        if (show) {
            findViewById(R.id.edit_concession_container).setVisibility(View.GONE);
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_concession_container).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
        }
    }

    private void setupToolbarTitle() {
        // A non-empty title extra names the toolbar; without one, the special_settings string is
        // used.
        if (getIntent().hasExtra("extraConcessionsTitle") && !TextUtils.isEmpty(getIntent().getSerializableExtra("extraConcessionsTitle").toString())) {
            ((CustomTextView) findViewById(R.id.toolbar_title)).setText(getIntent().getSerializableExtra("extraConcessionsTitle").toString());
        } else {
            ((CustomTextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.special_settings));
        }
    }
}
