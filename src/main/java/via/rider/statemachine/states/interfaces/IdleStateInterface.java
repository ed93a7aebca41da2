/*
 * Idle states must supply the address-view, map-button and address-field visibilities; the integer
 * ones take Android View constants such as View.GONE. Four members have defaults, so a state
 * overrides only the ones it changes.
 */
package via.rider.statemachine.states.interfaces;

import android.view.View;

import via.rider.statemachine.AnimatedVisibility;
import via.statemachine.StateInterface;

/**
 * View contract of the idle (pickup and dropoff selection) states: visibility of the address views
 * and of the map buttons.
 */
public interface IdleStateInterface<Payload> extends StateInterface<Payload> {

    AnimatedVisibility getAddressesViewVisibility();

    AnimatedVisibility getOriginButtonVisibility();

    AnimatedVisibility getDestinationButtonVisibility();

    int getOriginAddressVisibility();

    int getDestinationAddressVisibility();

    int getReadOnlyOriginAddressVisibility();

    int getReadOnlyDestinationAddressVisibility();

    int getDescribeDestinationAddressVisibility();

    /**
     * Unlike the destination description, which each state must supply, the origin description
     * stays hidden unless a state overrides this.
     */
    default int getDescribeOiginAddressVisibility() {
        return View.GONE;
    }

    default AnimatedVisibility getCurrentLocationButtonVisibility() {
        return AnimatedVisibility.ANIMATE_VISIBLE;
    }

    /**
     * A state returns false here to stop taps on the set-origin button.
     */
    default boolean getSetOriginButtonClickable() {
        return true;
    }

    default boolean getSetDestinationButtonClickable() {
        return true;
    }
}
