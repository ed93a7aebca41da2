/*
 * Defines the abstract binding for a bubble layout with a title and a subtitle view, holding a
 * LiveData of IdleViewModel that subclasses receive through setViewModel.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.IdleViewModel;

public abstract class ContactBinding extends ViewDataBinding {

    @NonNull public final ConstraintLayout llPickupDropoffFloatingBubbleContainer;
    @NonNull public final CustomTextView titleView;
    @NonNull public final CustomTextView subtitleView;
    /**
     * Bindable, so changes to this field can be reported to data-binding observers. The
     * constructor does not set it, so it starts as null.
     */
    @Bindable
    protected MutableLiveData<IdleViewModel> viewModel;

    protected ContactBinding(Object bindingComponent, View rootView, int localFieldCount, ConstraintLayout layout, ConstraintLayout root, CustomTextView title, CustomTextView subtitle) {
        super(bindingComponent, rootView, localFieldCount);
        // llPickupDropoffFloatingBubbleContainer is taken from the root argument, not from layout.
        this.llPickupDropoffFloatingBubbleContainer = root;
        this.titleView = title;
        this.subtitleView = subtitle;
    }

    /**
     * Subclasses store and observe the LiveData; the argument may be null.
     */
    public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel> viewModel);

}
