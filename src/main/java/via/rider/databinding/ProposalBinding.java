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
 * Exposes the proposal screen views and two live data view models. proposalsContainer is the
 * binding of an included layout.
 */
public abstract class ProposalBinding extends ViewDataBinding {

    @NonNull
    public final BookingDetailsView bookingDetailsView;

    @NonNull
    public final CustomButton nextButton;

    @NonNull
    public final ProposalZoomButton zoomButton;

    @NonNull
    public final CustomButton backButton;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final ExtraPassengersView extraPassengersView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ProposalsBinding proposalsContainer;

    @NonNull
    public final LinearLayout topLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final ProposalProfilePaymentView profilePaymentView;

    @NonNull
    public final View dividerView;

    @NonNull
    public final ProposalSpinnerView spinnerView;

    @NonNull
    public final View separatorView;

    @NonNull
    public final ProposalPreschedulingView preschedulingView;

    @NonNull
    public final RelativeLayout mainLayout;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final RelativeLayout quaternaryLayout;

    @NonNull
    public final RelativeLayout quinaryLayout;

    @NonNull
    public final RelativeLayout senaryLayout;

    @NonNull
    public final CustomButton confirmButton;

    @NonNull
    public final CustomButton cancelButton;

    @NonNull
    public final CustomTextView titleView;

    /**
     * Only the preschedule live data has a getter. The proposal live data can only be set.
     */
    @Bindable
    protected MutableLiveData<PrescheduleViewModel> mPrescheduleViewModel;
    @Bindable
    protected MutableLiveData<ProposalViewModel> mProposalViewModel;

    /**
     * The parameter order is fixed by the subclass's casts. Several parameters are accepted but
     * not kept as fields.
     */
    protected ProposalBinding(Object _bindingComponent, View _root, int _localFieldCount, BookingDetailsView bookingDetailsView, CustomButton nextButton, ProposalZoomButton zoomButton, CustomButton backButton, CoordinatorLayout coordinatorLayout, ExtraPassengersView extraPassengersView, FrameLayout frameLayout, ImageView frameLayoutForChat, ImageView imageView, ProposalsBinding proposalsContainer, LinearLayout topLayout, LinearLayout bottomLayout, LinearLayout llBottomIndicatorsLayout, ImageView profilePaymentBadge, RelativeLayout rlProfilePayment, ProposalProfilePaymentView profilePaymentView, View dotsHeader, ProposalSpinnerView spinnerView, View proceedButton, ProposalPreschedulingView preschedulingView, RelativeLayout mainLayout, RelativeLayout contentLayout, RelativeLayout quaternaryLayout, RelativeLayout quinaryLayout, RelativeLayout senaryLayout, CustomButton confirmButton, CustomButton cancelButton, CustomTextView titleView, CustomTextView tvTitleDate) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bookingDetailsView = bookingDetailsView;
        this.nextButton = nextButton;
        this.zoomButton = zoomButton;
        this.backButton = backButton;
        this.coordinatorLayout = coordinatorLayout;
        this.extraPassengersView = extraPassengersView;
        this.frameLayout = frameLayout;
        this.imageView = imageView;
        this.proposalsContainer = proposalsContainer;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.profilePaymentView = profilePaymentView;
        // The dotsHeader argument is stored as dividerView.
        this.dividerView = dotsHeader;
        this.spinnerView = spinnerView;
        // The proceedButton argument is a plain View stored as separatorView.
        this.separatorView = proceedButton;
        this.preschedulingView = preschedulingView;
        this.mainLayout = mainLayout;
        this.contentLayout = contentLayout;
        this.quaternaryLayout = quaternaryLayout;
        this.quinaryLayout = quinaryLayout;
        this.senaryLayout = senaryLayout;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        this.titleView = titleView;
    }

    public abstract void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> ViewModel);

    @Nullable
    public MutableLiveData<PrescheduleViewModel> getPrescheduleViewModel() {
        // This returns the live data last set, or null if none has been set.
        return mPrescheduleViewModel;
    }

    public abstract void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> ViewModel);
}
