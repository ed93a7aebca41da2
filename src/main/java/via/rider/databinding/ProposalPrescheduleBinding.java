/*
 * Abstract binding for a proposal row with a schedule section. The constructor receives every view
 * of that layout but keeps only rootLayout. Two LiveData holders, for the preschedule and proposal
 * view models, are exposed through getters and through abstract setters that
 * ProposalPrescheduleBindingImpl implements.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public abstract class ProposalPrescheduleBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @Bindable
  protected MutableLiveData<PrescheduleViewModel> preschedule;

  @Bindable
  protected MutableLiveData<ProposalViewModel> proposal;

  /**
   * The subclass passes views by position after casting entries from its bindings array, so
   * reordering these parameters requires reordering those casts.
   */
  protected ProposalPrescheduleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivArrow, ImageView ivProposalIcon, ImageView ivSchedule,
      RelativeLayout llClickableArea, LinearLayout rootLayout, RelativeLayout rlMiddle,
      RelativeLayout rlScheduler, CustomTextView tvEtaTime, SizeAdjustingTextView tvMessage,
      CustomTextView tvPrice, CustomTextView tvProposalType, CustomTextView tvScheduleDate,
      CustomTextView tvScheduleHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
  }

  /**
   * Returns null until setPreschedule has assigned a value.
   */
  @Nullable
  public MutableLiveData<PrescheduleViewModel> getPreschedule() {
    return preschedule;
  }

  @Nullable
  public MutableLiveData<ProposalViewModel> getProposal() {
    return proposal;
  }

  public abstract void setPreschedule(@Nullable MutableLiveData<PrescheduleViewModel> preschedule);

  public abstract void setProposal(@Nullable MutableLiveData<ProposalViewModel> proposal);
}
