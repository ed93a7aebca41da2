/*
 * Holds final references to the toolbar's views (icons, buttons, layouts, in-ride header texts and
 * a payment view) together with a LiveData-held ToolbarViewModel. Most fields come from the
 * constructor arguments that ToolbarBindingImpl supplies; four more are looked up by id under the
 * root view inside the constructor. The view model holder is set through the abstract
 * setViewModel.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.components.KioskLogoutButton;
import via.rider.components.ToolbarProfilePaymentView;
import via.rider.viewmodel.ToolbarViewModel;

public abstract class ToolbarBinding extends ViewDataBinding {




    @NonNull
    public final KioskLogoutButton  logoutButton;

    @NonNull
    public final ImageView  profileIcon;

    @NonNull
    public final ImageView  menuIcon;

    @NonNull
    public final ImageView  drawerIcon;

    @NonNull
    public final ImageView  backIcon;

    /**
     * Filled from the rlCompletelyVisible argument.
     */
    @NonNull
    public final RelativeLayout  visibleLayout;

    @NonNull
    public final View  toolbarBadge;

    @NonNull
    public final ToolbarProfilePaymentView  profilePaymentView;

    @NonNull
    public final ImageView  inRideDoIcon;
    @NonNull
    public final RelativeLayout  inRideDoIconLayout;

    @NonNull
    public final RelativeLayout  menuButton;

    @NonNull
    public final RelativeLayout  drawerButton;

    @NonNull
    public final ConstraintLayout  inRideView;

    @NonNull
    public final CustomTextView  inRideHeaderText;

    @NonNull
    public final CustomTextView  inRideSubHeaderText;

    /**
     * This field and the three after it are not constructor parameters; the constructor finds them
     * by id.
     */
    @NonNull
    public final View  expandView;

    @NonNull
    public final ImageView  closeAddressSuggestionsButton;

    @NonNull
    public final ImageView  cancelProposalButton;

    @NonNull
    public final View  wavButton;

    @Bindable
    protected MutableLiveData<ToolbarViewModel> mViewModel;

    /**
     * Argument order must match the casts in ToolbarBindingImpl's constructor, which takes each
     * argument from a fixed bindings slot.
     */
    protected ToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, KioskLogoutButton logoutButton, ImageView profileIcon, ImageView menuIcon, ImageView drawerTicketIcon, ImageView drawerIcon, ImageView backIcon, ImageView drawerReferFriends, ImageView inRideDoIcon, RelativeLayout rlCompletelyVisible, LinearLayout llProfilePayment, View toolbarBadge, ToolbarProfilePaymentView profilePaymentView, RelativeLayout rlDrawerMenuButton, RelativeLayout inRideDoIconLayout, RelativeLayout menuButton, RelativeLayout drawerButton, FrameLayout menuDrawerBadge, ConstraintLayout inRideView, CustomTextView inRideHeaderText, CustomTextView inRideSubHeaderText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.logoutButton = logoutButton;
        this.profileIcon = profileIcon;
        this.menuIcon = menuIcon;
        this.drawerIcon = drawerIcon;
        this.backIcon = backIcon;
        this.visibleLayout = rlCompletelyVisible;
        this.toolbarBadge = toolbarBadge;
        this.profilePaymentView = profilePaymentView;
        this.inRideDoIcon = inRideDoIcon;
        this.inRideDoIconLayout = inRideDoIconLayout;
        this.menuButton = menuButton;
        this.drawerButton = drawerButton;
        this.inRideView = inRideView;
        this.inRideHeaderText = inRideHeaderText;
        this.inRideSubHeaderText = inRideSubHeaderText;
        // findViewById searches the root's hierarchy once, here; it returns null when no view
        // carries the id, and its generic result is cast to the field type on assignment, throwing
        // ClassCastException on a mismatch.
        this.expandView = _root.findViewById(hall.georgia.R.id.expandView);
        this.closeAddressSuggestionsButton = _root.findViewById(hall.georgia.R.id.ivCloseAddressSuggestions);
        this.cancelProposalButton = _root.findViewById(hall.georgia.R.id.ivCancelProposal);
        this.wavButton = _root.findViewById(hall.georgia.R.id.btnWav);
    }

    /**
     * ToolbarBindingImpl registers the holder, marks it dirty and schedules a rebind.
     */
    public abstract void setViewModel(@Nullable MutableLiveData<ToolbarViewModel> ViewModel);
}
