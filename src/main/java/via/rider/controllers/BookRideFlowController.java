/*
 * Drives the pickup, dropoff, book-ride and cancel controls of the ride booking screen. It tracks
 * which button set is showing and which booking phase the flow is in. Button taps become event bus
 * posts. Other controllers call the public setters and setButtonType, and the @Subscribe handlers
 * react to bus events on the main thread. setButtonType is the central switch: it shows or hides
 * buttons, updates bookingPhase, posts that phase on the bus and only then stores the new button
 * type, so each case compares against the previous one. Camera callbacks block touches on the
 * location buttons during non-gesture moves, and onProposalTimerStarted shrinks a timer bar while
 * a proposal is open.
 */
package via.rider.controllers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.CameraMoveListener;
import via.rider.callbacks.walking.AcceptProposalListener;
import via.rider.callbacks.walking.CancelRideListener;
import via.rider.callbacks.walking.CancellationDetailsListener;
import via.rider.callbacks.walking.ProposalListener;
import via.rider.components.CustomButton;
import via.rider.components.SingleClickListener;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.configurations.CustomColor;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.BookRideEvent;
import via.rider.eventbus.event.EnabledFlagEvent;
import via.rider.eventbus.event.TimeRangeEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.SuggestedProposalHideEvent;
import via.rider.eventbus.event.TextFlagEvent;
import via.rider.eventbus.event.ShowDropoffEvent;
import via.rider.eventbus.event.ShowPickupEvent;
import via.rider.eventbus.event.EnabledEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.BuyMoreRidesEvent;
import via.rider.eventbus.event.InitialStateEvent;
import via.rider.eventbus.event.ButtonsVisibilityChangedEvent;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.managers.AppSettings;
import via.rider.refactoring.components.IntervalCountdownTimer;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.util.ViewVisibilityUtils;
import via.statemachine.Event;

/**
 * Serves as the callback target for proposal, accept, cancellation and camera events, and as the
 * touch listener attached to the location buttons during non-gesture camera moves.
 */
public class BookRideFlowController extends BaseEventBusController
        implements ProposalListener, AcceptProposalListener,
                   CancellationDetailsListener,
                   CancelRideListener,
                   CameraMoveListener,
                   View.OnTouchListener
{
    protected final static ViaLogger logger = ViaLogger.getLogger( BookRideFlowController.class );
    /**
     * Both location buttons may be null; the constructor and onServiceAreaLoaded check for that,
     * but most other methods dereference them directly and so require that both were supplied.
     */
    private @Nullable CustomButton pickupButton;
    private @Nullable CustomButton dropoffButton;
    protected CustomButton bookRideButton;
    private ImageView proposalCancelView;
    private CustomButton cancelAcceptedButton;
    private CustomButton suggestionsButton;
    /**
     * Set through setTimerView and null until then; showProposalProgressBarIfNeeded and
     * hideProposalProgressBar check for null, while setTimerBackground and the timer callbacks
     * require it to be set.
     */
    public View timerBar;
    /**
     * Display width in pixels, captured once in the constructor; the timer bar's full width is
     * derived from it.
     */
    protected int screenWidth;
    /**
     * Last type applied by setButtonType; it is assigned after the switch there, so during the
     * switch it still holds the previous type.
     */
    private ButtonType buttonType = ButtonType.PICKUP;
    /**
     * Changed by setButtonType, which also posts it on the bus, and by setBookingPhase, which only
     * stores it.
     */
    private BookingPhase bookingPhase = BookingPhase.NONE;

    /**
     * Each value maps to a case in setButtonType, with NO_BUTTON and ACCEPTING_PROPOSAL sharing
     * one case.
     */
    public enum ButtonType {
        NO_BUTTON, PICKUP, DROPOFF, CONFIRM_PROPOSAL, ACCEPTING_PROPOSAL
    }

    /**
     * Taps are forwarded as bus events through SingleClickListener, leaving the reaction to
     * subscribers elsewhere.
     */
    public SingleClickListener pickupClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick( View v ) {
            postEvent( new ShowPickupEvent() );
        }
    };

    public SingleClickListener dropoffClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick( View v ) {
            postEvent( new ShowDropoffEvent() );
        }
    };

    public SingleClickListener bookRideClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick( View v ) {
            postEvent( new BookRideEvent() );
        }
    };

    /**
     * Goes back one step through the rider state machine when the trip state machine setting is
     * on, otherwise by posting an EnabledEvent on the bus.
     */
    public SingleClickListener backClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick( View v ) {
            if ( AppSettings.getInstance( getContext() ).isTripStateMachineEnabled() ) {
                RiderStateMachine.getInstance().dispatch(new Event.Builder(
                        FlowTrackerPreviousStepEvent.class
                ));
            } else {
                postEvent( new EnabledEvent() );
            }
        }
    };

    /**
     * The cancel button is made unclickable only when online and a ride id exists, so a cancel
     * that can reach the server cannot be tapped again; showCancelProposalButton makes it
     * clickable again. The event itself is posted in every case.
     */
    public SingleClickListener cancelAcceptedClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick( View v ) {
            if ( ConnectivityUtils.isConnected( getContext() ) ) {
                if ( ( rideRepository != null ) && ( rideRepository.getRideId().isPresent() ) ) {
                    logger.debug( "BOOK_FLOW, onCancelAcceptedProposal cancel button CLICKABLE = false" );
                    setCancelAcceptedClickable( false );
                }
            }
            postEvent( new CancelAcceptedProposalEvent() );
        }
    };

    private SingleClickListener suggestionsClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick( View v ) {
            postEvent( new TextFlagEvent() );
        }
    };

    /**
     * Field initializers run before the constructor body, so the repository exists, built with the
     * application context, before any listener is attached.
     */
    protected RideRepository rideRepository = new RideRepository( getContext() );

    /**
     * Wires listeners, measures the screen and sets backgrounds; bookRideButton, proposalCancel,
     * cancelAcceptedButton and suggestionsButton are used without null checks, so they must be
     * non-null.
     */
    public BookRideFlowController( @Nullable CustomButton pickupButton,
                                   @Nullable CustomButton dropoffButton,
                                   CustomButton bookRideButton,
                                   ImageView proposalCancel,
                                   CustomButton cancelAcceptedButton,
                                   CustomButton suggestionsButton,
                                   RelativeLayout rootLayout
    ) {
        this.pickupButton = pickupButton;
        this.dropoffButton = dropoffButton;
        this.bookRideButton = bookRideButton;
        this.proposalCancelView = proposalCancel;
        this.cancelAcceptedButton = cancelAcceptedButton;
        this.suggestionsButton = suggestionsButton;

        if ( pickupButton != null ) {
            pickupButton.setOnClickListener( pickupClickListener );
        }
        if ( dropoffButton != null ) {
            dropoffButton.setOnClickListener( dropoffClickListener );
        }
        bookRideButton.setOnClickListener(bookRideClickListener);
        proposalCancel.setOnClickListener( backClickListener );
        cancelAcceptedButton.setOnClickListener( cancelAcceptedClickListener );
        suggestionsButton.setOnClickListener( suggestionsClickListener );


        // The default display size gives the app area in pixels, for example 1080 on a phone that
        // is 1080 pixels wide in portrait.
        final Display display = ( (WindowManager)getContext()
                .getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        final Point size = new Point();
        display.getSize( size );
        screenWidth = size.x;

        applyTypeface();

        // Double-brace initialization builds the list inside an anonymous ArrayList subclass. Each
        // pair maps a view state attribute to a seasonal color; a negated attribute such as
        // -state_enabled selects the state where that attribute is false, following Android's
        // state-list convention.
        final ArrayList< Pair< Integer, CustomColor > > statePrimaryPickup =
                new ArrayList< Pair< Integer, CustomColor > >() {{
                    add( new Pair< Integer, CustomColor > (
                            android.R.attr.state_pressed,
                            CustomColor.PRIMARY_PICKUP_PRESSED
                    ) );
                    add( new Pair< Integer, CustomColor > (
                            -android.R.attr.state_enabled,
                            CustomColor.PRIMARY_DISABLED
                    ) );
                    add( new Pair< Integer, CustomColor > (
                            -1,
                            CustomColor.PRIMARY_PICKUP
                    ) );
                }};
        // The background is applied only when the button exists, the same guard used for the
        // listener above.
        if ( this.pickupButton != null ) {
            this.pickupButton.setBackground(SeasonalConfigRepository.getInstance().getButtonColoredStateListDrawable(
                    getContext(), statePrimaryPickup
            ));
        }
        final ArrayList< Pair< Integer, CustomColor > > statePrimaryDropoff =
                new ArrayList< Pair< Integer, CustomColor > >() {{
                    add( new Pair< Integer, CustomColor > (
                            android.R.attr.state_pressed,
                            CustomColor.PRIMARY_DROPOFF_PRESSED
                    ) );
                    add( new Pair< Integer, CustomColor > (
                            -android.R.attr.state_enabled,
                            CustomColor.PRIMARY_DISABLED
                    ) );
                    add( new Pair< Integer, CustomColor > (
                            -1,
                            CustomColor.PRIMARY_DROPOFF
                    ) );
                }};
        if ( dropoffButton != null ) {
            dropoffButton.setBackground(SeasonalConfigRepository.getInstance().getButtonColoredStateListDrawable(getContext(),
                    statePrimaryDropoff));
        }
    }

    public BookingPhase getBookingPhase() {
        return bookingPhase;
    }

    /**
     * Requires both location buttons and replaces their TalkBack descriptions with the out-of-zone
     * strings.
     */
    public void setOutOfZoneContentDescriptions() {
        pickupButton.setContentDescription(ViaRiderApplication.getInstance().getLocalizedResources().getString( R.string.talkback_pu_out_of_zone ) );
        dropoffButton.setContentDescription( ViaRiderApplication.getInstance().getLocalizedResources().getString( R.string.talkback_do_out_of_zone ) );
    }

    /**
     * Once the service area is known, makes each supplied location button clickable.
     */
    public void onServiceAreaLoaded() {
        if ( pickupButton != null ) {
            logger.debug("BOOK_FLOW, onServiceAreaLoaded, setPickupButtonClickable = true");
            setPickupClickable( true );
        }
        if ( dropoffButton != null ) {
            logger.debug("BOOK_FLOW, onServiceAreaLoaded, setDropoffButtonClickable = false");
            setDropoffClickable( true );
        }
    }

    /**
     * Runs on the step from PICKUP to DROPOFF. Pickup stays clickable, while dropoff stays
     * unclickable until onHideDropoffSuggestions or an EnabledFlagEvent turns it back on.
     */
    private void afterSettingPickup() {
        logger.debug("BOOK_FLOW, afterSettingPickup, setPickupButtonClickable = true");
        setPickupClickable( true );
        logger.debug("BOOK_FLOW, afterSettingPickup, setDropoffButtonClickable = false");
        setDropoffClickable( false );
    }

    /**
     * Resources, system services and settings all come from the application instance, so the
     * controller holds no activity context.
     */
    protected Context getContext() {
        return ViaRiderApplication.getInstance();
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * INVISIBLE hides the back image but keeps its layout space; the InitialStateEvent lets
     * subscribers reset their own state.
     */
    public void hideCancelProposalButton() {
        proposalCancelView.setVisibility( View.INVISIBLE );
        postEvent( new InitialStateEvent() );
    }

    public void hideProposalProgressBar() {
        logger.debug("BOOK_FLOW, hideProposalProgressBar()");
        if ( timerBar != null ) {
            timerBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * hideProposalProgressBar does nothing before setTimerView, so this is callable at any stage.
     */
    public void hideProposalControls() {
        hideCancelProposalButton();
        hideProposalProgressBar();
    }

    /**
     * GONE removes the button from layout, unlike INVISIBLE, so a ButtonsVisibilityChangedEvent is
     * posted for views that depend on that space.
     */
    public void hideSetDropoffButton() {
        logger.debug("BOOK_FLOW, hideSetDropoffButton()");
        dropoffButton.setVisibility( View.GONE );
        notifyButtonsChanged();
    }

    /**
     * Hides the pickup button.
     */
    public void hidePickupButton() {
        pickupButton.setVisibility( View.GONE );
        notifyButtonsChanged();
    }

    public boolean isPickupButtonEnabled() {
        return pickupButton.isEnabled();
    }

    /**
     * Each GONE or VISIBLE change of a location button goes through here; the setters that use
     * INVISIBLE do not post this event.
     */
    private void notifyButtonsChanged() {
        postEvent( new ButtonsVisibilityChangedEvent() );
    }

    /**
     * For disabling the touch events of the pickup and  dropoff buttons via the registered on touch listener
     * registered in BookRideFlowController::onCameraMoveStarted .
     *
     * @return True for consuming the touch event and then prevent any other click listeners for the buttons.
     */
    @Override
    public boolean onTouch( View view, MotionEvent motionEvent ) {
        // The listener stays attached from onCameraMoveStarted until onCameraIdle or
        // onCameraMoveCanceled removes it.
        return true;
    }

    @Override
    protected boolean isEventBusRegistrationEnabled() {
        return true;
    }

    /**
     * Ends the touch block started in onCameraMoveStarted by removing this controller from both
     * buttons, so taps reach the click listeners again.
     */
    @Override
    public void onCameraIdle() {
        logger.debug("DISABLED PICKUP BUTTON: onCameraMoveFinished()");
        pickupButton.setOnTouchListener(null);
        dropoffButton.setOnTouchListener(null);
    }

    public void setDropoffButtonInvisible() {
        dropoffButton.setVisibility( View.INVISIBLE );
    }

    public void setPickupButtonInvisible() {
        pickupButton.setVisibility( View.INVISIBLE );
    }

    /**
     * Requires both location buttons. Enabled state and texts both follow inZone; the dropoff
     * label falls back to the caller's placeholder only when out of zone and usePlaceholder is
     * true. For example, inZone false, usePlaceholder true and placeHolder "Home" give pickup the
     * out-of-zone label and dropoff "Home".
     */
    public void updateButtonTexts( boolean inZone,
                                   boolean usePlaceholder,
                                   String placeHolder
    ) {
        final String setDropoff = ViaRiderApplication.getInstance()
                .getLocalizedResources().getString( R.string.set_dropoff );

        final String setPickup = ViaRiderApplication.getInstance()
                .getLocalizedResources().getString( R.string.set_pickup );

        final String outOfZoneLabel = ViaRiderApplication.getInstance()
                .getLocalizedResources().getString( R.string.out_of_zone );

        // Enable or disable buttons based on whether we are out of zone or not.
        setPickupEnabled(inZone);
        setDropoffEnabled(inZone);

        // Set the button text based on whether we are out of zone or not.
        pickupButton.setText(inZone ? setPickup : outOfZoneLabel);
        String dropoffText = inZone ? setDropoff : usePlaceholder ? placeHolder : outOfZoneLabel;
        dropoffButton.setText( dropoffText );

        if ( inZone ) {
            dropoffButton.setText( setDropoff );
        } else if ( usePlaceholder ) {
            dropoffButton.setText( placeHolder );
        } else {
            dropoffButton.setText( outOfZoneLabel );
        }

        // Set the button text color based on whether we are out of zone or not.
        int textColorOutOfZone = ContextCompat.getColor( getContext(), R.color.colorOutOfZoneButtonText );
        int textColorPickup = ContextCompat.getColor( getContext(), R.color.colorPickupButtonText );
        int textColorDropoff = ContextCompat.getColor( getContext(), R.color.colorDropoffButtonText );

        // Out of zone, both buttons share one text color; in zone each uses its own color.
        pickupButton.setTextColor( (inZone ? textColorPickup : textColorOutOfZone) );
        dropoffButton.setTextColor( (inZone ? textColorDropoff : textColorOutOfZone) );
    }

    /**
     * A canceled move is treated like an idle camera, so the touch block is lifted in both cases.
     */
    @Override
    public void onCameraMoveCanceled() {
        onCameraIdle();
    }

    @Override
    public void onCameraMoveStarted( int reason ) {
        logger.debug("DISABLED PICKUP BUTTON: onCameraMoveStarted(). Reason: " + reason);
        // 1: the camera moved because of a user gesture
        if ( reason != 1 ) {
            // This controller's onTouch consumes every touch, so clicks on both location buttons
            // are blocked until the camera settles; moves caused by a user gesture leave the
            // buttons usable.
            pickupButton.setOnTouchListener( this );
            dropoffButton.setOnTouchListener( this );
        }
    }


    @Override
    public void onCancelRideResponse( CancelRideResponse paramCancelRideResponse ) {

    }

    /**
     * Only logs; the cancel button's clickability is not changed here.
     */
    @Override
    public void onCancellationDetailsResponse( GetCancellationDetailsResponse paramGetCancellationDetailsResponse ) {
        logger.debug( "BOOK_FLOW, mCancelAcceptedRideButton 1, CLICKABLE = true" );
    }

    @Override
    public void onProposalResponse( ProposalResponse paramProposalResponse ) {
        // A proposal arriving switches to the confirm set: location buttons gone, back image
        // shown, and phase PROPOSAL posted.
        logger.debug( "BOOK_FLOW, show confirm proposal 1" );
        this.setButtonType( BookRideFlowController.ButtonType.CONFIRM_PROPOSAL );
    }

    @Override
    public void onAcceptProposalResponse( AcceptProposalResponse response ) {
        // Unlike setButtonType, this only records BOOKED and posts nothing on the bus.
        setBookingPhase( BookingPhase.BOOKED );
    }

    public void setBookingPhase( BookingPhase bookingPhase ) {
        this.bookingPhase = bookingPhase;
    }

    /**
     * Requires the dropoff button. Restores it to enabled with the default text; used on
     * BuyMoreRidesEvent and when the dropoff state is DROPOFF_NOT_SET.
     */
    public void resetDropoffButton() {

        dropoffButton.setEnabled( true );
        dropoffButton.setText( R.string.set_dropoff );
    }

    protected void postEvent( @NonNull Object event ) {
        // Posts to the application's greenrobot EventBus; subscribers declared with
        // ThreadMode.MAIN run on the main thread whichever thread posts.
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    /**
     * Loads the regular font from assets, using an asset path taken from a localized string, and
     * applies it only to the book-ride button.
     */
    public void applyTypeface() {
        final Typeface typeface = Typeface.createFromAsset(
                getContext().getAssets(), ViaRiderApplication.getInstance()
                .getLocalizedResources().getString( R.string.typeface_regular )
        );

        bookRideButton.setTypeface( typeface );
    }

    public void setBookRideButtonColors() {
        // Same state-list scheme as the constructor, but with only a pressed entry and the plain
        // BOOK_RIDE_BUTTON entry, and no disabled entry.
        final ArrayList< Pair< Integer, CustomColor > > bookRideButtonColors =
                new ArrayList< Pair< Integer, CustomColor > >() {{
                    add( new Pair< Integer, CustomColor > (
                            android.R.attr.state_pressed,
                            CustomColor.BOOK_RIDE_PRESSED
                    ) );
                    add( new Pair< Integer, CustomColor > (
                            -1,
                            CustomColor.BOOK_RIDE_BUTTON
                    ) );
                }};
        bookRideButton.setBackground( SeasonalConfigRepository.getInstance()
                .getButtonColoredStateListDrawable( getContext(), bookRideButtonColors ) );
    }

    public void setBookRideBackgroundResource( int drawableResourceId ) {
        bookRideButton.setBackgroundResource( drawableResourceId );
    }

    public void setBookRideClickable( boolean clickable ) {
        bookRideButton.setClickable( clickable );
    }

    public void setBookRideContentDescription( String text ) {
        bookRideButton.setContentDescription( text );
    }

    public void setBookRideText( String text ) {
        bookRideButton.setText( text );
    }

    public void setBookRideTextColor( int color ) {
        bookRideButton.setTextColor( color );
    }

    /**
     * Example: going from PICKUP to DROPOFF, the DROPOFF case still sees buttonType as PICKUP, so
     * afterSettingPickup runs, dropoff becomes visible, pickup becomes GONE and PU_DO is posted.
     * NO_BUTTON and ACCEPTING_PROPOSAL leave bookingPhase unchanged, so the earlier phase is
     * posted again.
     */
    public void setButtonType( ButtonType type ) {
        logger.debug(
                "BOOK_FLOW, prev type = " + buttonType + "; new type = " + type
        );
        switch ( type ) {
            case CONFIRM_PROPOSAL: {
                hidePickupButton();
                hideSetDropoffButton();
                showCancelProposalButton();
                bookingPhase = BookingPhase.PROPOSAL;
                break;
            }
            case NO_BUTTON:
            case ACCEPTING_PROPOSAL: {
                // ACCEPTING_PROPOSAL keeps the buttons' layout space with INVISIBLE and posts no
                // visibility change, while NO_BUTTON removes them with GONE.
                if ( ButtonType.ACCEPTING_PROPOSAL.equals( type ) ) {
                    setPickupButtonInvisible();
                    setDropoffButtonInvisible();
                } else {
                    hidePickupButton();
                    hideSetDropoffButton();
                }

                hideCancelProposalButton();
                break;
            }
            case DROPOFF: {
                // Only the step from PICKUP adjusts clickability; reaching DROPOFF from any other
                // type leaves clickability as it was.
                if ( buttonType == ButtonType.PICKUP ) {
                    afterSettingPickup();
                }
                showSetDropoffButton();
                hidePickupButton();
                bookingPhase = BookingPhase.PU_DO;
                break;
            }
            case PICKUP: {
                // Entering PICKUP from any other type makes pickup clickable again; repeating
                // PICKUP skips this.
                if ( buttonType != ButtonType.PICKUP ) {
                    logger.debug("BOOK_FLOW, setCurrentButtonType, setPickupButtonClickable = true");
                    setPickupClickable( true );
                }
                showSetPickupButton();
                hideSetDropoffButton();
                bookingPhase = BookingPhase.PU_DO;
                break;
            }
        }
        // The BookingPhase enum value itself is the bus event.
        postEvent( bookingPhase );
        // Stored last so that the cases above compare against the previous type.
        buttonType = type;
    }

    public void setCancelAcceptedClickable( boolean enabled ) {
        cancelAcceptedButton.setClickable( enabled );
    }

    /**
     * Clickable differs from enabled: an unclickable button keeps its enabled look and state-list
     * colors but ignores taps.
     */
    public void setDropoffClickable( boolean enabled ) {
        dropoffButton.setClickable( enabled );
    }

    public void setDropoffContentDescription( String text ) {
        // When the text equals the default dropoff address string, the empty-location TalkBack
        // template is used; otherwise text is inserted into the set-location template by
        // String.format.
        final boolean isDefaultTitle = ViaRiderApplication.getInstance()
                .getLocalizedResources()
                .getString( R.string.dropoff_default_address )
                .equals( text );

        dropoffButton.setContentDescription(
                String.format( ViaRiderApplication.getInstance().getLocalizedResources()
                                .getString( isDefaultTitle ?
                                        R.string.talkback_do_set_location_empty :
                                        R.string.talkback_do_set_location ),
                        text
                )
        );
    }

    public void setDropoffEnabled( boolean enabled ) {
        dropoffButton.setEnabled( enabled );
    }

    public void setPickupClickable( boolean enabled ) {
        logger.debug( "setPickupButtonClickable: " + enabled );
        pickupButton.setClickable( enabled );
    }

    public void setPickupContentDescription( String text ) {
        pickupButton.setContentDescription(
                String.format( ViaRiderApplication.getInstance().getLocalizedResources()
                                .getString( R.string.talkback_pu_set_location ), text
                )
        );
    }

    /**
     * Toggles clicks on both location buttons together and requires both to exist.
     */
    public void setPickupDropoffClickable( boolean enabled ) {
        logger.debug( "setPickupDropoffButtonsClickable: " + enabled );
        setPickupClickable( enabled );
        setDropoffClickable( enabled );
    }

    /**
     * Disabling shows the PRIMARY_DISABLED color from the constructor's state list and stops the
     * view from performing clicks.
     */
    public void setPickupEnabled( boolean enabled ) {
        pickupButton.setEnabled( enabled );
    }

    public void setTimerView( View timerBar ) {
        this.timerBar = timerBar;
    }

    public void setTimerBackground( RideSupplier supplier ) {
        // Requires setTimerView first; shared-taxi proposals get their own bar drawable and every
        // other supplier gets the default one.
        timerBar.setBackgroundResource( supplier == RideSupplier.SHARED_TAXI ?
                R.drawable.proposal_timer_bg_st : R.drawable.proposal_timer_bg ) ;
    }

    /**
     * Counterpart of hideCancelProposalButton; it also makes the cancel-accepted button clickable
     * again after the cancel tap turned that off.
     */
    public void showCancelProposalButton() {
        logger.debug( "BOOK_FLOW, showCancelProposalButton, cancel accepted CLICKABLE = true" );
        proposalCancelView.setVisibility( View.VISIBLE );
        setCancelAcceptedClickable( true );
        postEvent( new InitialStateEvent() );
    }

    public void showProposalProgressBarIfNeeded( RideSchedule schedule ) {
        // The bar shows only when a timer view is set and either there is no schedule or the
        // timeslots repository offers immediate booking.
        if ( ( timerBar != null ) && ( ( schedule == null )
                || ( PreschedulingTimeslotsRepository.getInstance()
                        .containsImmediateBookingType() ) ) ) {
            logger.debug("BOOK_FLOW, showProposalProgressBar()");
            timerBar.setVisibility(View.VISIBLE);
        }
    }

    public void showSetDropoffButton() {
        logger.debug("BOOK_FLOW, showSetDropoffButton()");
        dropoffButton.setVisibility( View.VISIBLE );
        notifyButtonsChanged();
    }

    /**
     * Shows the set pickup button.
     */
    protected void showSetPickupButton() {
        pickupButton.setVisibility( View.VISIBLE );
        notifyButtonsChanged();
    }

    @Override
    public void onCancelRideError( APIError paramAPIError ) {
    }

    @Override
    public void onCancellationDetailsError( APIError paramAPIError ) {
        logger.debug( "BOOK_FLOW, mCancelAcceptedRideButton 2, CLICKABLE = true" );
    }

    @Override
    public void onProposalError( APIError apiError ) {
    }

    @Override
    public void onAcceptProposalError( APIError apiError ) {

    }

    /**
     * Every handler below runs on the main thread because it changes views.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onBuyMoreRides( BuyMoreRidesEvent event ) {
        logger.debug( "BOOK_FLOW, reset dropoff button" );
        resetDropoffButton();
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onSuggestedProposalHide( SuggestedProposalHideEvent event ) {
        hideProposalProgressBar();
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEnableDropoffButton( EnabledFlagEvent event ) {
        // Dropoff clickability follows the event's flag in either direction.
        logger.debug( "BOOK_FLOW, onDisableDropoffButtonClick: setDropoffButtonClickable = "+event.isEnabled() );
        setDropoffClickable( event.isEnabled() );
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onProposalTimerStarted( TimeRangeEvent event ) {
        logger.debug( "BOOK_FLOW, onProposalTimerStarted: show progress" );

        final int ITERATE_PERIOD = 1000;
        // The bar shrinks from full width to zero over the proposal period. Full width is the
        // screen width minus the two side margins, so screenWidth 1080 and a margin of 48 give 984
        // pixels.
        final int width = screenWidth - ( 2 * getContext().getResources()
                .getDimensionPixelOffset( R.dimen.margin_left_ab_style ) );

        final int negativeWidth = -width;
        // The event's start time is used as the total countdown length in milliseconds, and its
        // end time as the offset already elapsed.
        final long finishTime = event.getStartTime();
        final long currentTime = event.getEndTime();

        final boolean areAnimationsEnabled = ViewVisibilityUtils.areAnimationsEnabled( getContext() );
        // With system animations off, a countdown ticking once per second resizes the bar. Each
        // tick sets the width to the full width times the remaining fraction, so 15000 ms left of
        // 30000 turns 984 into 492.
        if ( !areAnimationsEnabled ) {
            IntervalCountdownTimer timer = new IntervalCountdownTimer( finishTime, ITERATE_PERIOD ) {
                @Override
                public void onTick( long millisUntilFinished ) {
                    final int currentWidth = (int)( width * ( (double) millisUntilFinished / finishTime ) );
                    final ViewGroup.LayoutParams layoutParams = timerBar.getLayoutParams();
                    layoutParams.width = currentWidth;
                    timerBar.setLayoutParams( layoutParams );
                }

                @Override
                public void onFinish() {

                }
            };
            timer.adjustTarget( currentTime );
            timer.start();
        } else {
            // -negativeWidth equals width, so the animator runs linearly from full width down to 0
            // over finishTime. setCurrentPlayTime seeks ahead before start, so a 30000 ms duration
            // with 10000 ms played starts the bar at about 656 pixels.
            final ValueAnimator va = ValueAnimator.ofInt( -negativeWidth, 0 );
            va.setInterpolator( new LinearInterpolator() );
            va.addUpdateListener(animator -> applyAnimatedWidth( animator ));
            va.setDuration( finishTime );
            va.setCurrentPlayTime( currentTime );
            va.start();
        }

    }

    private void applyAnimatedWidth( ValueAnimator animator ) {
        // Called on every animation frame and requires timerBar to be set.
        final int width = (int)animator.getAnimatedValue();
        final ViewGroup.LayoutParams layoutParams = this.timerBar.getLayoutParams();
        layoutParams.width = width;
        this.timerBar.setLayoutParams( layoutParams );
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent event) {
        logger.debug( "BOOK_FLOW, onHideDropoffSuggestions: setDropoffButtonClickable = " + true );
        // Dropoff becomes clickable once suggestions are hidden, undoing the block set in
        // afterSettingPickup.
        setDropoffClickable( true );
    }

    public void hideProposalCancelButtonQuietly() {
        // Same as hideCancelProposalButton, except that the InitialStateEvent is built with the
        // flags false and true instead of the no-argument constructor.
        proposalCancelView.setVisibility( View.INVISIBLE );
        postEvent( new InitialStateEvent( false, true ) );
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onStartDropoffSuggestions( PickupDropoffAddressBarController.DropoffState state ) {
        // Receives the DropoffState enum posted on the bus; only DROPOFF_NOT_SET resets the
        // dropoff button, and every other state is ignored.
        switch ( state ) {
            case DROPOFF_NOT_SET: {
                logger.debug("BOOK_FLOW, reset dropoff button");
                resetDropoffButton();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the importance of pickup and dropoff buttons for accessibility.
     */
    public void setButtonsImportantForAccessibility( boolean isEnabled ) {
        // With YES, accessibility services treat each location button as its own element; both
        // buttons must exist.
        pickupButton.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_YES );
        dropoffButton.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_YES );
    }

}
