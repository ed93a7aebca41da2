/*
 * Shared fallback values for EditIdleAddressStateInterface members, written as static methods that
 * take the state. Each one ignores its argument and returns a constant. Edit states call these for
 * the members they leave at the common value.
 */
package via.rider.statemachine.states.interfaces;

import android.view.View;

public final class EditIdleAddressStateDefaults {

    public static int $default$getClearDestinationInputButtonVisibility(EditIdleAddressStateInterface editIdleAddressState)
    {
        return View.GONE;
    }

    /**
     * Both edit states shown here override this member and compute the panel's visibility from
     * progress and suggestion count.
     */
    public static int $default$getAddressSuggestionsViewVisibility(EditIdleAddressStateInterface editIdleAddressState)
    {
        return View.GONE;
    }

    public static boolean $default$getNeedFocusOnDestinationInputTextFocus(EditIdleAddressStateInterface editIdleAddressState)
    {
        return false;
    }

    public static int $default$getDestinationInputAddressVisibility(EditIdleAddressStateInterface editIdleAddressState)
    {
        // INVISIBLE, not GONE, so an input that is not being edited still keeps its space in the
        // layout.
        return View.INVISIBLE;
    }

    public static boolean $default$getNeedFocusOnOriginInputTextFocus(EditIdleAddressStateInterface editIdleAddressState)
    {
        return false;
    }

    public static int $default$getClearOriginInputButtonVisibility(EditIdleAddressStateInterface editIdleAddressState)
    {
        return View.GONE;
    }

    public static int $default$getOriginInputAddressVisibility(EditIdleAddressStateInterface editIdleAddressState)
    {
        return View.INVISIBLE;
    }

    public static int $default$getAddressesSuggestionsProgressVisibility(EditIdleAddressStateInterface editIdleAddressState)
    {
        // Progress is hidden by default, so the suggestions panel depends only on the suggestion
        // count in both edit states.
        return View.GONE;
    }

    public static int $default$getAddressSuggestionsListVisibility(EditIdleAddressStateInterface editIdleAddressState)
    {
        // The list itself defaults to VISIBLE, and whether the enclosing suggestions view shows is
        // decided separately.
        return View.VISIBLE;
    }
}
