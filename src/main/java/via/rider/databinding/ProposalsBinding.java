/*
 * Declares the data binding for a proposal bottom sheet: typed references to its views, an
 * included preschedule footer binding, and two LiveData holders, one for a proposal view model and
 * one for a preschedule view model. The constructor only stores the views. The getters return
 * whichever holder was last stored, or null if none was stored. Storing a holder and rebinding the
 * views are left to the abstract setters.
 */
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
    public final AppCompatImageButton btnExpand;
    @NonNull
    public final LinearLayout listContainer;
    @NonNull
    public final PricingBreakdownView pricingBreakdown;
    @NonNull
    public final RelativeLayout bottomSheet;
    @NonNull
    public final RelativeLayout listBackground;
    @NonNull
    public final RecyclerView rvProposals;
    @NonNull
    public final RelativeLayout expandButtonContainer;
    @Bindable
    protected MutableLiveData<ProposalViewModel> proposalViewModel;
    @Bindable
    protected MutableLiveData<PrescheduleViewModel> prescheduleViewModel;
    /**
     * Included footer binding. It is public and final, so callers reach its views directly through
     * this field.
     */
    @NonNull
    public final ProposalPrescheduleBinding proposalsFooter;

    /**
     * Only stores the views. The local field count goes to ViewDataBinding, which sizes its table
     * of observer slots from it.
     */
    protected ProposalsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout bottomSheet
        , AppCompatImageButton btnExpand
        , LinearLayout listContainer
        , PricingBreakdownView pricingBreakdown
        , RelativeLayout listBackground
        , RecyclerView rvProposals
        , RelativeLayout expandButtonContainer
        , ProposalPrescheduleBinding proposalsFooter
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnExpand = btnExpand;
        this.listContainer = listContainer;
        this.pricingBreakdown = pricingBreakdown;
        this.bottomSheet = bottomSheet;
        this.listBackground = listBackground;
        this.rvProposals = rvProposals;
        this.expandButtonContainer = expandButtonContainer;
        this.proposalsFooter = proposalsFooter;
    }
    /**
     * Abstract: this class only exposes the holder through the getter. Storing it and any
     * rebinding are up to the subclass.
     */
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
