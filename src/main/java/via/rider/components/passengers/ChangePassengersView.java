/*
 * Container for the passenger type change sheet that keeps the types response, the cached types
 * and the confirm callback handed in by its caller. It adds no child views, and its peek height is
 * fixed at 0.
 */
package via.rider.components.passengers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;

/**
 * Bottom sheet content for changing the passenger types of a booked ride: the arrow closes it,
 * confirming hands the selected types on.
 */
public class ChangePassengersView extends LinearLayout {

    private GetPassengersTypesResponse response;
    private List<PlusOneType> cachedTypes;
    private ActionCallback<ConcessionPlusOneResponse> onConfirmListener;

    public ChangePassengersView(Context context) {
        super(context);
    }

    public int getPeekHeight() {
        return 0;
    }

    /**
     * Both values are stored as given, with no copy and no null check.
     */
    public void setPassengersTypes(GetPassengersTypesResponse response, List<PlusOneType> cachedTypes) {
        this.response = response;
        this.cachedTypes = cachedTypes;
    }

    public void setOnArrowClickListener(View.OnClickListener listener) {
        // The listener goes on this view itself, so a click anywhere on it reaches the listener.
        setOnClickListener(listener);
    }

    public void setOnConfirmListener(ActionCallback<ConcessionPlusOneResponse> listener) {
        // Only stored here; a later call replaces the previous listener.
        this.onConfirmListener = listener;
    }
}
