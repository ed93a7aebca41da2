/*
 * Immutable JSON value for one leg of a multi-leg trip. Jackson builds it through the
 * eighteen-argument constructor and writes it back through getters that carry the same snake_case
 * keys. Every field is a reference type, so any key absent from the JSON leaves its field null;
 * nothing here is parsed, validated or given a default. Pickup and drop-off times are nested
 * TimeAndZone objects, while the price, colour and icon addresses stay as strings.
 * MultiLegViewWrapper wraps an instance as one row of a route list.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One leg of a multi-leg (inter-modal) trip: its service type, instructions, stations, times,
 * price, the line or service it rides and whether the rider is on it now.
 */
public class MultiLeg implements Serializable {

    /**
     * The leg's kind is a free string rather than an enum, so any value in the JSON is accepted
     * and comparing it is left to the caller.
     */
    private final String type;
    /**
     * The field is named current but its JSON key is is_current. It is a boxed Boolean, so it is
     * null when the key is missing, which is distinct from false.
     */
    private final Boolean current;
    private final String legInstructions;
    private final String legSecInstructions;
    private final String destinationTitle;
    private final String finalDestination;
    private final String pickupDescription;
    private final String legDescription;
    /**
     * Pickup and drop-off times are nested objects, so their inner keys are mapped by TimeAndZone,
     * not here.
     */
    private final TimeAndZone pickupTime;
    private final String pickupTitle;
    private final TimeAndZone dropoffTime;
    private final String dropoffTitle;
    /**
     * Kept as a string, and no amount or currency is parsed from it here.
     */
    private final String priceStr;
    /**
     * Icon addresses are plain strings; nothing here loads or checks them.
     */
    private final String serviceIconUrl;
    private final String serviceName;
    private final String lineName;
    private final String lineIconUrl;
    /**
     * Kept as the raw string from the JSON; turning it into a colour is left to the code that
     * reads it.
     */
    private final String lineColor;

    /**
     * There are eighteen parameters, fifteen of them strings. Jackson matches them by key, but a
     * Java caller must keep the exact order, since swapping two string arguments still compiles.
     */
    @JsonCreator
    public MultiLeg(@JsonProperty("type") String type,
                    @JsonProperty("is_current") Boolean current,
                    @JsonProperty("leg_instructions") String legInstructions,
                    @JsonProperty("leg_sec_instructions") String legSecInstructions,
                    @JsonProperty("destination_title") String destinationTitle,
                    @JsonProperty("final_destination") String finalDestination,
                    @JsonProperty("pickup_description") String pickupDescription,
                    @JsonProperty("leg_description") String legDescription,
                    @JsonProperty("pickup_time") TimeAndZone pickupTime,
                    @JsonProperty("pickup_title") String pickupTitle,
                    @JsonProperty("dropoff_time") TimeAndZone dropoffTime,
                    @JsonProperty("dropoff_title") String dropoffTitle,
                    @JsonProperty("price_str") String priceStr,
                    @JsonProperty("service_icon_url") String serviceIconUrl,
                    @JsonProperty("service_name") String serviceName,
                    @JsonProperty("line_name") String lineName,
                    @JsonProperty("line_icon_url") String lineIconUrl,
                    @JsonProperty("line_color") String lineColor) {
        this.type = type;
        this.current = current;
        this.legInstructions = legInstructions;
        this.legSecInstructions = legSecInstructions;
        this.destinationTitle = destinationTitle;
        this.finalDestination = finalDestination;
        this.pickupDescription = pickupDescription;
        this.legDescription = legDescription;
        this.pickupTime = pickupTime;
        this.pickupTitle = pickupTitle;
        this.dropoffTime = dropoffTime;
        this.dropoffTitle = dropoffTitle;
        this.priceStr = priceStr;
        this.serviceIconUrl = serviceIconUrl;
        this.serviceName = serviceName;
        this.lineName = lineName;
        this.lineIconUrl = lineIconUrl;
        this.lineColor = lineColor;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it in a condition throws
     * NullPointerException when is_current was missing.
     */
    @JsonProperty("is_current")
    public Boolean isCurrent() {
        return current;
    }

    @JsonProperty("leg_instructions")
    public String getLegInstructions() {
        return legInstructions;
    }

    @JsonProperty("leg_sec_instructions")
    public String getLegSecInstructions() {
        return legSecInstructions;
    }

    @JsonProperty("destination_title")
    public String getDestinationTitle() {
        return destinationTitle;
    }

    @JsonProperty("final_destination")
    public String getFinalDestination() {
        return finalDestination;
    }

    @JsonProperty("pickup_description")
    public String getPickupDescription() {
        return pickupDescription;
    }

    @JsonProperty("leg_description")
    public String getLegDescription() {
        return legDescription;
    }

    @JsonProperty("pickup_time")
    public TimeAndZone getPickupTime() {
        return pickupTime;
    }

    @JsonProperty("pickup_title")
    public String getPickupTitle() {
        return pickupTitle;
    }

    @JsonProperty("dropoff_time")
    public TimeAndZone getDropoffTime() {
        return dropoffTime;
    }

    @JsonProperty("dropoff_title")
    public String getDropoffTitle() {
        return dropoffTitle;
    }

    @JsonProperty("price_str")
    public String getPriceStr() {
        return priceStr;
    }

    @JsonProperty("service_icon_url")
    public String getServiceIconUrl() {
        return serviceIconUrl;
    }

    @JsonProperty("service_name")
    public String getServiceName() {
        return serviceName;
    }

    @JsonProperty("line_name")
    public String getLineName() {
        return lineName;
    }

    @JsonProperty("line_icon_url")
    public String getLineIconUrl() {
        return lineIconUrl;
    }

    @JsonProperty("line_color")
    public String getLineColor() {
        return lineColor;
    }
}
