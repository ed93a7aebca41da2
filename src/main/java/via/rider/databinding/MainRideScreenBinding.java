/*
 * Declares the data-binding base for the main ride screen. A concrete subclass passes the inflated
 * layout's views to the protected constructor, and a chosen subset is kept in public final fields
 * that screen code can use directly. The class also holds LiveData wrappers of several view models
 * in @Bindable fields, which callers read through getters. Every setter is abstract, so the
 * subclass decides how a new LiveData is observed and when the layout is rebound.
 * ProposalPrescheduleBindingImpl in this document follows that pattern: it registers the LiveData,
 * marks a dirty flag, then requests a rebind.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.LockableScrollView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.components.map.IdleBottomButtonsView;
import via.rider.components.map.InRideView;
import via.rider.components.map.InterModalTopView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.refactoring.components.AddressBottomView;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.EmailVerificationWarningViewNew;
import via.rider.refactoring.components.FloatingPinView;
import via.rider.refactoring.components.ImmediatePrebookingShadowView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.refactoring.components.ToolbarViewNew;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.IdleViewModel;
import via.rider.viewmodel.IdleViewModel2;
import via.rider.viewmodel.IdleViewModel3;
import via.rider.viewmodel.TripSupportViewModel;
import via.rider.viewmodel.SearchingForDriverViewModel;
import via.rider.viewmodel.ProposalDeeplinkViewModel;
import via.rider.viewmodel.TripStateViewModel;

public abstract class MainRideScreenBinding extends ViewDataBinding {
  @NonNull
  public final AcceptedProposalView acceptedProposal;

  @NonNull
  public final AddressBottomView addressBottom;

  @NonNull
  public final IdleBottomButtonsView idleBottomButtons;

  @NonNull
  public final GenericBottomSheetView bottomSheet;

  @NonNull
  public final CustomMapView map;

  @NonNull
  public final FloatingPinView floatingPin;

  @NonNull
  public final ProposalViewNew proposalView;

  @NonNull
  public final ViaDrawerLayout drawerLayout;

  @NonNull
  public final EmailVerificationWarningViewNew emailVerificationWarning;

  @NonNull
  public final ExpenseCodeMandatoryViewNew expenseCodeMandatory;

  @NonNull
  public final ImmediatePrebookingShadowView immediatePrebookingShadow;

  /**
   * Two fields share the CurrentLocationButton type, so callers must pick the right one by field
   * name rather than by type.
   */
  @NonNull
  public final CurrentLocationButton ivCurrentLocation;

  @NonNull
  public final CurrentLocationButton secondaryLocationButton;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final MapWrapperLayout mapWrapper;

  /**
   * Four plain RelativeLayout fields follow, and only their names tell them apart. The constructor
   * assigns each from the parameter of the same name, so arguments swapped by a subclass would
   * still compile.
   */
  @NonNull
  public final RelativeLayout primaryLayout;

  @NonNull
  public final RelativeLayout secondaryLayout;

  @NonNull
  public final RelativeLayout tertiaryLayout;

  @NonNull
  public final RelativeLayout quaternaryLayout;

  @NonNull
  public final RelativeLayout rlProgressContainer;

  @NonNull
  public final RelativeLayout rlSimpleProgressCircle;

  @NonNull
  public final InRideView inRide;

  @NonNull
  public final TripSupportButtonNew tripSupportButton;

  @NonNull
  public final TicketToggleButtonNew ticketToggleButton;

  /**
   * Both toolbar types are kept side by side, so code that updates the toolbar must use the field
   * whose type, ToolbarView or ToolbarViewNew, it expects.
   */
  @NonNull
  public final ToolbarView toolbar;

  @NonNull
  public final ToolbarViewNew toolbarViewNew;

  @Bindable
  protected MutableLiveData<AddressesViewModel> rideState;

  @Bindable
  protected MutableLiveData<ProposalMapViewModel> fareState;

  @Bindable
  protected MutableLiveData<IdleViewModel2> etaState;

  @Bindable
  protected MutableLiveData<IdleViewModel3> rideIdleState;

  @Bindable
  protected MutableLiveData<ProposalViewModel> proposal;

  @Bindable
  protected MutableLiveData<ToolbarViewModel> toolbarViewModel;

  @Bindable
  protected MutableLiveData<IdleViewModel> driverState;

  @Bindable
  protected MutableLiveData<TripSupportViewModel> inProgressState;

  @Bindable
  protected MutableLiveData<ProposalDeeplinkViewModel> supportState;

  /**
   * _localFieldCount goes to ViewDataBinding, which uses it to size the slots for observed fields;
   * the subclass registers LiveData into those slots by index. The view parameters arrive already
   * inflated and cast, and only those with a matching field in this class are stored.
   */
  protected MainRideScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AcceptedProposalView acceptedProposal, AddressBottomView addressBottom,
      IdleBottomButtonsView idleBottomButtons, GenericBottomSheetView bottomSheet,
      CustomMapView map, FloatingPinView floatingPin, ProposalViewNew proposalView,
      ViaDrawerLayout drawerLayout, EmailVerificationWarningViewNew emailVerificationWarning,
      ExpenseCodeMandatoryViewNew expenseCodeMandatory,
      ImmediatePrebookingShadowView immediatePrebookingShadow, View greyScreenDrawer2,
      InterModalTopView interModalTopView, CurrentLocationButton ivCurrentLocation,
      CurrentLocationButton secondaryLocationButton, ImageView arrowIcon, View fragmentsContainer,
      RelativeLayout fullScreenRequestView, MapWrapperLayout mapWrapper,
      RelativeLayout primaryLayout, RelativeLayout secondaryLayout,
      RelativeLayout tertiaryContainer, RelativeLayout tertiaryLayout,
      RelativeLayout quaternaryLayout, RelativeLayout rlProgressContainer, RelativeLayout rlSimpleProgressCircle,
      View splashScreen, InRideView inRide, TripSupportButtonNew tripSupportButton,
      LockableScrollView topScrollViewSupport, TicketToggleButtonNew ticketToggleButton,
      ToolbarView toolbar, FrameLayout toolbarContainer, ToolbarViewNew toolbarViewNew) {
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptedProposal = acceptedProposal;
    this.addressBottom = addressBottom;
    this.idleBottomButtons = idleBottomButtons;
    this.bottomSheet = bottomSheet;
    this.map = map;
    this.floatingPin = floatingPin;
    this.proposalView = proposalView;
    this.drawerLayout = drawerLayout;
    this.emailVerificationWarning = emailVerificationWarning;
    this.expenseCodeMandatory = expenseCodeMandatory;
    this.immediatePrebookingShadow = immediatePrebookingShadow;
    this.ivCurrentLocation = ivCurrentLocation;
    this.secondaryLocationButton = secondaryLocationButton;
    this.arrowIcon = arrowIcon;
    this.mapWrapper = mapWrapper;
    this.primaryLayout = primaryLayout;
    this.secondaryLayout = secondaryLayout;
    this.tertiaryLayout = tertiaryLayout;
    this.quaternaryLayout = quaternaryLayout;
    this.rlProgressContainer = rlProgressContainer;
    this.rlSimpleProgressCircle = rlSimpleProgressCircle;
    this.inRide = inRide;
    this.tripSupportButton = tripSupportButton;
    this.ticketToggleButton = ticketToggleButton;
    this.toolbar = toolbar;
    this.toolbarViewNew = toolbarViewNew;
  }

  @Nullable
  public MutableLiveData<AddressesViewModel> getRideState() {
    return rideState;
  }

  @Nullable
  public MutableLiveData<ProposalMapViewModel> getFareState() {
    return fareState;
  }

  @Nullable
  public MutableLiveData<IdleViewModel2> getEtaState() {
    return etaState;
  }

  @Nullable
  public MutableLiveData<IdleViewModel3> getRideIdleState() {
    return rideIdleState;
  }

  /**
   * Each setter is left to the subclass. In ProposalPrescheduleBindingImpl, a setter that
   * registers the LiveData and marks a dirty bit leads to a layout update, while a setter that
   * only stores the reference does not.
   */
  public abstract void setRideState(@Nullable MutableLiveData<AddressesViewModel> rideState);

  public abstract void setFareState(@Nullable MutableLiveData<ProposalMapViewModel> fareState);

  public abstract void setDriverState(@Nullable MutableLiveData<IdleViewModel> driverState);

  public abstract void setSupportState(
      @Nullable MutableLiveData<ProposalDeeplinkViewModel> supportState);

  public abstract void setEtaState(@Nullable MutableLiveData<IdleViewModel2> etaState);

  public abstract void setRideIdleState(@Nullable MutableLiveData<IdleViewModel3> rideIdleState);

  public abstract void setInProgressState(
      @Nullable MutableLiveData<TripSupportViewModel> inProgressState);

  public abstract void setTicketState(@Nullable MutableLiveData<TripStateViewModel> ticketState);

  public abstract void setPreschedule(@Nullable MutableLiveData<PrescheduleViewModel> preschedule);

  public abstract void setProposal(@Nullable MutableLiveData<ProposalViewModel> proposal);

  public abstract void setExpenseState(
      @Nullable MutableLiveData<SearchingForDriverViewModel> expenseState);

  public abstract void setToolbarViewModel(
      @Nullable MutableLiveData<ToolbarViewModel> toolbarViewModel);
}
