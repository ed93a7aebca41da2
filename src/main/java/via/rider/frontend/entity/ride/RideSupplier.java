/*
 * Known ride suppliers, each tied to an Android string resource id that getTextId returns for
 * display.
 */
package via.rider.frontend.entity.ride;

import hall.georgia.R;

import java.io.Serializable;

public enum RideSupplier implements Serializable {
    VIA(R.string.ride_supplier_via),
    FLEX(R.string.ride_supplier_flex),
    SHARED_TAXI(R.string.ride_supplier_st),
    VIA_EXPRESS(R.string.ride_supplier_via_express),
    VIA_PRIVATE(R.string.ride_supplier_via_private),
    /**
     * Shares the string resource of VIA, so both show the same label.
     */
    VIA_TIMED(R.string.ride_supplier_via),
    PUBLIC_TRANSPORT(R.string.ride_supplier_public_transport),
    AUTONOMOUS_VEHICLE(R.string.ride_supplier_autonomous_vehicle);

    /**
     * Set once by the constructor.
     */
    int mTextId;

    RideSupplier(int textId) {
        mTextId = textId;
    }

    public int getTextId() {
        return mTextId;
    }
}
