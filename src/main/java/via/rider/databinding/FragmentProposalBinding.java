/*
 * Declares the base binding for a screen with a save button, code and note fields, an expense-code
 * list and a header, kept as public final fields. It also holds the bindable MutableLiveData of
 * ProposalViewModel. The constructor also receives input layouts, background views, an icon and a
 * group, but stores none of them. FragmentProposalBindingImpl supplies all views from its mapped
 * slots and implements setViewModel.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.ProposalViewModel;

public abstract class FragmentProposalBinding extends ViewDataBinding {
  @NonNull
  public final CustomButton btnSave;

  @NonNull
  public final CustomEditText etCode;

  @NonNull
  public final CustomEditText etNote;

  @NonNull
  public final RelativeLayout rlContent;

  @NonNull
  public final RecyclerView rvExpenseCodes;

  @NonNull
  public final CustomTextView tvHeader;

  /**
   * Written by the subclass's setViewModel, which also registers it as an observed field before
   * storing it.
   */
  @Bindable
  protected MutableLiveData<ProposalViewModel> viewModel;

  protected FragmentProposalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomButton btnSave, TextInputLayout code, ConstraintLayout constraintLayoutInput,
      TextInputLayout details, CustomEditText etCode, CustomEditText etNote, View expenseCodeIconBackground,
      View expenseCodeMessageBackground, ImageView ivExpenseCode, RelativeLayout rlContent,
      RecyclerView rvExpenseCodes, Group topViews, CustomTextView tvHeader) {
    // _localFieldCount is the number of observed slots the subclass uses;
    // FragmentProposalBindingImpl passes 3.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSave = btnSave;
    this.etCode = etCode;
    this.etNote = etNote;
    this.rlContent = rlContent;
    this.rvExpenseCodes = rvExpenseCodes;
    this.tvHeader = tvHeader;
  }

  /**
   * The implementation registers the LiveData for change events, stores it in viewModel and
   * requests a rebind.
   */
  public abstract void setViewModel(@Nullable MutableLiveData<ProposalViewModel> viewModel);

}
