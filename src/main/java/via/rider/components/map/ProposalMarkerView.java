package via.rider.components.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import via.rider.configurations.CustomIcon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.BitmapUtils;

/**
 * Map marker of a proposal: a label with the place's address (and a detail line) above the pin of
 * the marker's kind. Drawn into a bitmap for the map.
 */
public class ProposalMarkerView extends LinearLayout {

    /**
     * Which point of the proposal the marker shows; the _ST kinds are for shared taxi rides.
     */
    public enum ProposalMarkerType {
        /**
         * Each kind is tied to exactly one icon. Adding a kind needs a matching CustomIcon.
         */
        ORIGIN(CustomIcon.ORIGIN_PIN),
        ORIGIN_ST(CustomIcon.MARKER_ORIGIN_TAXI),
        DESTINATION(CustomIcon.DESTINATION_PIN),
        PICKUP(CustomIcon.PICKUP_MARKER),
        PICKUP_ST(CustomIcon.SHARED_TAXI_MARKER),
        PICKUP_PUBLIC_TRANSPORT(CustomIcon.PUBLIC_TRANSPORT_MARKER),
        DROPOFF(CustomIcon.DROPOFF_MARKER);

        private final CustomIcon icon;

        ProposalMarkerType(CustomIcon icon) {
            this.icon = icon;
        }

        public CustomIcon getIcon() {
            return icon;
        }
    }

    private final RideSupplier rideSupplier;

    public ProposalMarkerView(Context context, String address, String details,
                              ProposalMarkerType markerType, RideSupplier rideSupplier) {
        super(context);
        this.rideSupplier = rideSupplier;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        TextView addressView = new TextView(context);
        addressView.setText(address);
        addView(addressView);

        TextView detailsView = new TextView(context);
        detailsView.setText(details);
        // TextUtils.isEmpty counts null as empty too. GONE rather than INVISIBLE, so a marker
        // without details leaves no blank line between the address and the pin.
        detailsView.setVisibility(TextUtils.isEmpty(details) ? View.GONE : View.VISIBLE);
        addView(detailsView);

        ImageView pin = new ImageView(context);
        // The pin drawable is looked up by the kind's CustomIcon in the seasonal config, so a
        // seasonal icon set replaces the pin without changing the kind.
        pin.setImageDrawable(SeasonalConfigRepository.getInstance().getIcon(markerType.getIcon()));
        addView(pin);
    }

    /**
     * The marker drawn at its natural size.
     */
    public Bitmap getBitmap() {
        return BitmapUtils.toBitmap(this);
    }
}
