/*
 * Resource sets for the call-driver confirmation popup, one per ride supplier. getCallDriverStyle
 * picks the entry for a supplier, and the getters hand the driver icon, message, phone icon and
 * button colour, text and text colour to whoever builds the popup.
 */
package via.rider.components.styles;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import hall.georgia.R;
import via.rider.frontend.entity.ride.RideSupplier;

public final class CallDriverStyle {

    public enum Popup {
        /**
         * Same resources as CALL_FLEX_DRIVER; the two entries differ only in their supplier.
         */
        CALL_VIA_DRIVER(RideSupplier.VIA, R.drawable.ic_history_driver,
                R.string.call_driver_confirmation, R.drawable.ic_call_driver_phone,
                R.color.main_screen_bg, R.string.call_driver_positive, R.color.white),
        CALL_FLEX_DRIVER(RideSupplier.FLEX, R.drawable.ic_history_driver,
                R.string.call_driver_confirmation, R.drawable.ic_call_driver_phone,
                R.color.main_screen_bg, R.string.call_driver_positive, R.color.white),
        /**
         * Uses its own resource for each of the six values, unlike the other two entries.
         */
        CALL_SHARED_TAXI_DRIVER(RideSupplier.SHARED_TAXI, R.drawable.ic_driver_st,
                R.string.call_driver_confirmation_shared_taxi, R.drawable.ic_call_driver_phone_st,
                R.color.shared_taxi_yellow, R.string.call_driver_shared_taxi_positive, R.color.shared_taxi_dark_color);

        /**
         * Set once by the constructor and only read afterwards.
         */
        private RideSupplier rideSupplier;
        private int driverIconId;
        private int messageId;
        private int phoneIconId;
        private int buttonColorId;
        private int buttonTextId;
        private int buttonTextColorId;

        /**
         * The int arguments are Android resource ids of the kinds the annotations mark, to be
         * resolved by the caller.
         */
        private Popup(RideSupplier rideSupplier, @DrawableRes int driverIconId,
                                      @StringRes int messageId, @DrawableRes int phoneIconId,
                                      @ColorRes int buttonColorId, @StringRes int buttonTextId,
                                      @ColorRes int buttonTextColorId) {
            this.rideSupplier = rideSupplier;
            this.driverIconId = driverIconId;
            this.messageId = messageId;
            this.phoneIconId = phoneIconId;
            this.buttonColorId = buttonColorId;
            this.buttonTextId = buttonTextId;
            this.buttonTextColorId = buttonTextColorId;
        }

        /**
         * Maps a supplier to its popup style: SHARED_TAXI and FLEX get their own entries, and any
         * other value, null included, falls to CALL_VIA_DRIVER. For example, VIA returns
         * CALL_VIA_DRIVER and SHARED_TAXI returns CALL_SHARED_TAXI_DRIVER.
         */
        public static Popup getCallDriverStyle(RideSupplier rideSupplier) {
            if (rideSupplier == RideSupplier.SHARED_TAXI) {
                return Popup.CALL_SHARED_TAXI_DRIVER;
            } else if (rideSupplier == RideSupplier.FLEX) {
                return Popup.CALL_FLEX_DRIVER;
            } else {
                return Popup.CALL_VIA_DRIVER;
            }
        }

        /**
         * A colour resource id, not a resolved colour.
         */
        public int getButtonColorId() {
            return buttonColorId;
        }

        public int getButtonTextColorId() {
            return buttonTextColorId;
        }

        public int getButtonTextId() {
            return buttonTextId;
        }

        public int getDriverIconId() {
            return driverIconId;
        }

        public int getMessageId() {
            return messageId;
        }

        public int getPhoneIconId() {
            return phoneIconId;
        }

        public RideSupplier getRideSupplier() {
            return rideSupplier;
        }
    }
}
