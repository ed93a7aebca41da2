/*
 * Holds typed references to the views of the pickup and dropoff bottom layout, so callers use
 * fields instead of looking views up by id, plus two bindable LiveData holders: one for the
 * addresses view model and one for the idle view state. The constructor passes the binding
 * component, root view and local field count to ViewDataBinding and then assigns each kept field
 * exactly once. Nothing in this class sets the two holders. They stay null until the subclass's
 * setViewModel and setViewState store them, so the getters return null before those calls.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleViewModel2;

/**
 * Base for the pickup/dropoff bottom layout binding. It keeps the views that the binding or the
 * bottom view reach by name; the constructor takes every mapped view, in the order the subclass
 * passes them, and drops the others.
 */
public abstract class BaseChangeLocationBinding extends ViewDataBinding {
    /**
     * Each view field is final and declared non-null, and is assigned only in the constructor. A
     * replaced view would need a new binding instance, not a reassignment.
     */
    @NonNull public final AddRemovePassengersView addRemovePassengersView;
    @NonNull public final ImageView expandAddressButton;
    @NonNull public final FrameLayout ivBottomSheetStateArrowButton;
    @NonNull public final ImageView clearDestinationButton;
    @NonNull public final ImageView clearOriginButton;
    @NonNull public final ImageView setOnMapIconView;
    @NonNull public final ImageView ivSwapIcon;
    @NonNull public final LinearLayout llCollapsedTop;
    @NonNull public final LinearLayout llExpandedTop;
    @NonNull public final LinearLayout rootLayout;
    @NonNull public final LinearLayout llSetOnMap;
    @NonNull public final OriginConfirmButtonView originConfirmButton;
    @NonNull public final Space originOOZSpace;
    @NonNull public final FrameLayout pbProgressBarAddresses;
    @NonNull public final FrameLayout rlAddress;
    @NonNull public final RelativeLayout rlDescribeDestination;
    @NonNull public final RelativeLayout rlDescribeOrigin;
    @NonNull public final RelativeLayout rlDestination;
    @NonNull public final RelativeLayout rlOrigin;
    @NonNull public final RelativeLayout rlReadOnlyDestinationAddress;
    @NonNull public final RelativeLayout rlReadOnlyOriginAddress;
    @NonNull public final RecyclerView rvAddressSuggestions;
    /**
     * Declared as a plain View, so callers get only View methods unless they cast.
     */
    @NonNull public final View tvBottomLineDivider;
    /**
     * The destination and origin inputs are CustomEditText, while the other text fields are
     * CustomTextView. Code that reads typed text needs these two fields.
     */
    @NonNull public final CustomEditText etDestination;
    @NonNull public final CustomTextView destinationLabelText;
    @NonNull public final CustomTextView collapsedHeaderText;
    @NonNull public final CustomTextView tvHeaderOOZNote;
    @NonNull public final CustomTextView tvHeaderTitle;
    @NonNull public final CustomEditText etOrigin;
    @NonNull public final CustomTextView originAddressText;
    @NonNull public final CustomTextView originLabelText;
    @NonNull public final CustomTextView headerTitleText;
    @NonNull public final CustomTextView collapsedDestinationText;
    @NonNull public final CustomTextView collapsedOriginText;

    @Bindable
    protected MutableLiveData<AddressesViewModel> viewModel;

    /**
     * Holds the idle screen state next to the addresses view model, so layout expressions can read
     * both.
     */
    @Bindable
    protected MutableLiveData<IdleViewModel2> viewState;

    /**
     * Arguments are positional and many share a type, such as ImageView, RelativeLayout or
     * CustomTextView. A caller that swaps two of the same type still compiles but binds the wrong
     * view, so the order must match the one the subclass uses.
     */
    protected BaseChangeLocationBinding(Object bindingComponent, View rootView, int localFieldCount,
            AddRemovePassengersView addRemovePassengersView, CustomTextView favoriteSuggestionName,
            ImageView expandAddressButton, AppCompatImageView ivBottomSheetStateArrow,
            FrameLayout ivBottomSheetStateArrowButton, ImageView clearDestinationButton,
            ImageView clearOriginButton, ImageView ivDestinationDescriptionIcon,
            ImageView ivOriginDescriptionIcon, ImageView ivSearchDestinationInput,
            ImageView ivSearchOriginInput, ImageView setOnMapIconView, ImageView ivSwapIcon,
            LinearLayout llCollapsedTop, View llCollapsedTopSpace, LinearLayout llExpandedTop,
            LinearLayout rootLayout, LinearLayout llSetOnMap, OriginConfirmButtonView originConfirmButton,
            Space originOOZSpace, FrameLayout pbProgressBarAddresses, FrameLayout rlAddress,
            RelativeLayout rlDescribeDestination, RelativeLayout rlDescribeOrigin,
            RelativeLayout rlDestination, RelativeLayout rlOrigin,
            RelativeLayout rlReadOnlyDestinationAddress, RelativeLayout rlReadOnlyOriginAddress,
            RelativeLayout rlTop, RecyclerView rvAddressSuggestions, View tvBottomLineDivider,
            CustomEditText etDestination, CustomTextView destinationLabelText,
            CustomTextView collapsedHeaderText, CustomTextView tvHeaderOOZNote, CustomTextView tvHeaderTitle,
            CustomTextView tvHeaderTitleName, CustomTextView tvHeaderTitleSuffix,
            CustomTextView tvMapDestinationTitle, CustomEditText etOrigin, CustomTextView originAddressText,
            CustomTextView originLabelText, CustomTextView headerTitleText,
            CustomTextView collapsedDestinationText, CustomTextView collapsedOriginText) {
        // Must run first, since ViewDataBinding uses localFieldCount to size its tracking of
        // observable fields before any view is stored.
        super(bindingComponent, rootView, localFieldCount);
        this.addRemovePassengersView = addRemovePassengersView;
        this.expandAddressButton = expandAddressButton;
        this.ivBottomSheetStateArrowButton = ivBottomSheetStateArrowButton;
        this.clearDestinationButton = clearDestinationButton;
        this.clearOriginButton = clearOriginButton;
        this.setOnMapIconView = setOnMapIconView;
        this.ivSwapIcon = ivSwapIcon;
        this.llCollapsedTop = llCollapsedTop;
        this.llExpandedTop = llExpandedTop;
        this.rootLayout = rootLayout;
        this.llSetOnMap = llSetOnMap;
        this.originConfirmButton = originConfirmButton;
        this.originOOZSpace = originOOZSpace;
        this.pbProgressBarAddresses = pbProgressBarAddresses;
        this.rlAddress = rlAddress;
        this.rlDescribeDestination = rlDescribeDestination;
        this.rlDescribeOrigin = rlDescribeOrigin;
        this.rlDestination = rlDestination;
        this.rlOrigin = rlOrigin;
        this.rlReadOnlyDestinationAddress = rlReadOnlyDestinationAddress;
        this.rlReadOnlyOriginAddress = rlReadOnlyOriginAddress;
        this.rvAddressSuggestions = rvAddressSuggestions;
        this.tvBottomLineDivider = tvBottomLineDivider;
        this.etDestination = etDestination;
        this.destinationLabelText = destinationLabelText;
        this.collapsedHeaderText = collapsedHeaderText;
        this.tvHeaderOOZNote = tvHeaderOOZNote;
        this.tvHeaderTitle = tvHeaderTitle;
        this.etOrigin = etOrigin;
        this.originAddressText = originAddressText;
        this.originLabelText = originLabelText;
        this.headerTitleText = headerTitleText;
        this.collapsedDestinationText = collapsedDestinationText;
        this.collapsedOriginText = collapsedOriginText;
    }

    /**
     * Returns whatever holder was last stored; null if setViewModel has not run or was given null.
     */
    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        return viewModel;
    }

    /**
     * Abstract, so the subclass decides how a new holder is stored and bound; the getter only
     * reads the field it writes.
     */
    public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

    @Nullable
    public MutableLiveData<IdleViewModel2> getViewState() {
        return viewState;
    }

    /**
     * Same contract as setViewModel, for the view state holder read by getViewState.
     */
    public abstract void setViewState(@Nullable MutableLiveData<IdleViewModel2> viewState);
}
