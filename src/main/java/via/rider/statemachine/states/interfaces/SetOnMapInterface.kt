package via.rider.statemachine.states.interfaces

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.payload.IdleStatePayload
import via.statemachine.StateInterface

/**
 * Marks idle states that are set on the map.
 * It gives the visibility the addresses view should have in such states.
 */
interface SetOnMapInterface<Payload : IdleStatePayload> : StateInterface<Payload> {

  /**
   * @return the desired visibility state of the addresses view according to a certain state.
   * By default the addresses view is hidden with an animation.
   */
  fun getAddressesViewVisibility(): AnimatedVisibility {
    // Used only by implementers that do not override; the on-map poi states all override it with
    // their parent's value.
    return AnimatedVisibility.ANIMATE_INVISIBLE
  }

}
