/*
 * Holds final references to the views of a ride-proposal screen, including a nested
 * ProposalsBinding for an included list, plus two LiveData holders for a PrescheduleViewModel and
 * a ProposalViewModel. A generated subclass passes the views to the constructor, which copies them
 * into fields once. The view model holders are protected and @Bindable and are set through the
 * abstract setters the subclass implements, while getPrescheduleViewModel reads its holder back.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.map.ProposalSpinnerView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * Abstract: the subclass supplies both view-model setters and all binding logic.
 */
public abstract class ProposalBinding extends ViewDataBinding {

    @NonNull
    public final BookingDetailsView bookingDetailsView;

    @NonNull
    public final CustomButton btnNext;

    @NonNull
    public final ProposalZoomButton zoomButton;

    @NonNull
    public final CustomButton btnConfirmSchedule;

    @NonNull
    public final CoordinatorLayout proposalsContainer;

    @NonNull
    public final ExtraPassengersView extraPassengersView;

    @NonNull
    public final FrameLayout errorContainer;

    @NonNull
    public final ImageView btnOpenScheduler;

    @NonNull
    public final ImageView schedulerProgressImage;

    /**
     * This is the binding of an included layout, not a view; that layout's own views and variables
     * are reached through it.
     */
    @NonNull
    public final ProposalsBinding proposalsList;

    @NonNull
    public final LinearLayout bottomInfoContainer;

    @NonNull
    public final LinearLayout bottomExtraContainer;

    @NonNull
    public final RelativeLayout timerProgress;

    @NonNull
    public final ProposalProfilePaymentView paymentView;

    /**
     * Typed as plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View topRoundedView;

    @NonNull
    public final ProposalSpinnerView spinnerView;

    @NonNull
    public final View bottomRoundedView;

    @NonNull
    public final ProposalPreschedulingView preschedulingView;

    @NonNull
    public final RelativeLayout proposalLayout;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final RelativeLayout bottomButtonsContainer;

    @NonNull
    public final RelativeLayout schedulerProgressView;

    @NonNull
    public final RelativeLayout senaryLayout;

    @NonNull
    public final CustomButton confirmButton;

    @NonNull
    public final CustomButton cancelButton;

    @NonNull
    public final CustomTextView titleView;

    @Bindable
    protected MutableLiveData<PrescheduleViewModel> mPrescheduleViewModel;
    /**
     * Has no public getter in this class, unlike mPrescheduleViewModel.
     */
    @Bindable
    protected MutableLiveData<ProposalViewModel> mProposalViewModel;

    /**
     * Parameter order must match the order in which the subclass passes its bindings; the
     * assignments run once and the fields are final, so views cannot be swapped afterwards.
     */
    protected ProposalBinding(Object _bindingComponent, View _root, int _localFieldCount, BookingDetailsView bookingDetailsView, CustomButton btnNext, ProposalZoomButton zoomButton, CustomButton btnConfirmSchedule, CoordinatorLayout proposalsContainer, ExtraPassengersView extraPassengersView, FrameLayout errorContainer, ImageView btnOpenScheduler, ImageView schedulerProgressImage, ProposalsBinding proposalsList, LinearLayout bottomInfoContainer, LinearLayout bottomExtraContainer, LinearLayout llBottomIndicatorsLayout, ImageView profilePaymentBadge, RelativeLayout timerProgress, ProposalProfilePaymentView paymentView, View dotsHeader, ProposalSpinnerView spinnerView, View proceedButton, ProposalPreschedulingView preschedulingView, RelativeLayout proposalLayout, RelativeLayout contentLayout, RelativeLayout bottomButtonsContainer, RelativeLayout schedulerProgressView, RelativeLayout senaryLayout, CustomButton confirmButton, CustomButton cancelButton, CustomTextView titleView, CustomTextView tvTitleDate) {
        // The base constructor receives the root view and the count of observed local fields
        // before any view field is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.bookingDetailsView = bookingDetailsView;
        this.btnNext = btnNext;
        this.zoomButton = zoomButton;
        this.btnConfirmSchedule = btnConfirmSchedule;
        this.proposalsContainer = proposalsContainer;
        this.extraPassengersView = extraPassengersView;
        this.errorContainer = errorContainer;
        this.btnOpenScheduler = btnOpenScheduler;
        this.schedulerProgressImage = schedulerProgressImage;
        this.proposalsList = proposalsList;
        this.bottomInfoContainer = bottomInfoContainer;
        this.bottomExtraContainer = bottomExtraContainer;
        this.timerProgress = timerProgress;
        this.paymentView = paymentView;
        // The dotsHeader argument is stored as topRoundedView.
        this.topRoundedView = dotsHeader;
        this.spinnerView = spinnerView;
        // The proceedButton argument is a plain View stored as bottomRoundedView.
        this.bottomRoundedView = proceedButton;
        this.preschedulingView = preschedulingView;
        this.proposalLayout = proposalLayout;
        this.contentLayout = contentLayout;
        this.bottomButtonsContainer = bottomButtonsContainer;
        this.schedulerProgressView = schedulerProgressView;
        this.senaryLayout = senaryLayout;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        this.titleView = titleView;
    }

    /**
     * The subclass implementation decides how setting the holder registers observation and
     * schedules a rebind.
     */
    public abstract void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> ViewModel);

    /**
     * Returns the holder last stored by the subclass setter, or null if none was set.
     */
    @Nullable
    public MutableLiveData<PrescheduleViewModel> getPrescheduleViewModel() {
        return mPrescheduleViewModel;
    }

    /**
     * Takes the holder for ProposalViewModel; storing it in mProposalViewModel is left to the
     * subclass.
     */
    public abstract void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> ViewModel);
}
