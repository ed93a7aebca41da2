/*
 * Declares a final container handle and two bindable live-data slots, a preschedule and a proposal
 * model, with getters that return whatever live data is stored. A subclass supplies the views
 * through the constructor and implements both setters.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public abstract class TrackingHeaderBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @Bindable
  protected MutableLiveData<PrescheduleViewModel> mPreschedule;

  @Bindable
  protected MutableLiveData<ProposalViewModel> mProposal;

  /**
   * Stores the container; the subclass passes views in the order they sit in its bindings array.
   */
  protected TrackingHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BookingFlowTrackingHeaderView flowTrackingHeader, LinearLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }

  public abstract void setPreschedule(@Nullable MutableLiveData<PrescheduleViewModel> preschedule);

  /**
   * Returns the stored reference, or null when none has been set.
   */
  @Nullable
  public MutableLiveData<PrescheduleViewModel> getPreschedule() {
    return mPreschedule;
  }

  public abstract void setProposal(@Nullable MutableLiveData<ProposalViewModel> proposal);

  @Nullable
  public MutableLiveData<ProposalViewModel> getProposal() {
    return mProposal;
  }
}
