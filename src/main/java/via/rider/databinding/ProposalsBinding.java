package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.map.PricingBreakdownView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public abstract class ProposalsBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageButton closeButton;
    @NonNull
    public final LinearLayout bottomView;
    @NonNull
    public final PricingBreakdownView pricingBreakdown;
    @NonNull
    public final RelativeLayout proposalsContainer;
    @NonNull
    public final RelativeLayout scheduleContainer;
    @NonNull
    public final RecyclerView proposalsList;
    @NonNull
    public final RelativeLayout progressContainer;
    /**
     * Set only through the abstract setter, so subclasses can register observation before storing
     * it.
     */
    @Bindable
    protected MutableLiveData<ProposalViewModel> proposalViewModel;
    @Bindable
    protected MutableLiveData<PrescheduleViewModel> prescheduleViewModel;
    @NonNull
    public final ProposalPrescheduleBinding bottomSheet;

    /**
     * _localFieldCount sizes the observer slots the subclass may register; the view arguments come
     * from the inflated layout and are stored as is.
     */
    protected ProposalsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout proposalsContainer
        , AppCompatImageButton closeButton
        , LinearLayout bottomView
        , PricingBreakdownView pricingBreakdown
        , RelativeLayout scheduleContainer
        , RecyclerView proposalsList
        , RelativeLayout progressContainer
        , ProposalPrescheduleBinding bottomSheet
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.bottomView = bottomView;
        this.pricingBreakdown = pricingBreakdown;
        this.proposalsContainer = proposalsContainer;
        this.scheduleContainer = scheduleContainer;
        this.proposalsList = proposalsList;
        this.progressContainer = progressContainer;
        this.bottomSheet = bottomSheet;
    }
    public abstract void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> ProposalViewModel);
    @Nullable
    public MutableLiveData<ProposalViewModel> getProposalViewModel() {
        return proposalViewModel;
    }
    public abstract void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> PrescheduleViewModel);
    @Nullable
    public MutableLiveData<PrescheduleViewModel> getPrescheduleViewModel() {
        return prescheduleViewModel;
    }
}
