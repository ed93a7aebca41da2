/*
 * Describes the extra-passenger picker: one list of PlusOneType for passengers and one for items,
 * plus its title, its confirmation button text and two total limits. Jackson fills every field
 * once through the annotated constructor, and the matching annotated getters write the same keys
 * back.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The kinds of extra passengers and items the rider may add to a ride, with the limits and texts of the picker.
 */
public class GetPassengersTypesResponse extends BaseResponse {

    /**
     * Passengers and items come as separate lists from separate keys, and each pairs with its own
     * limit below: passengers with maximumTotalPassengersCount, items with maximumTotalItemsCount.
     */
    private final List<PlusOneType> plusOneTypePassengers;
    private final List<PlusOneType> plusOneTypeItems;
    private final String title;
    private final String confirmationButtonTitle;
    /**
     * The limits are primitive ints, so under Jackson's default settings a missing key becomes 0
     * rather than null. A value of 0 can therefore mean either an explicit zero or an absent key,
     * and this class cannot tell them apart; for example, an absent maximum_total_passengers_count
     * reads as 0.
     */
    private final int maximumTotalPassengersCount;
    private final int maximumTotalItemsCount;

    @JsonCreator
    public GetPassengersTypesResponse(@JsonProperty("uuid") String uuid,
                                      @JsonProperty("plus_one_type_passengers") List<PlusOneType> plusOneTypePassengers,
                                      @JsonProperty("plus_one_type_items") List<PlusOneType> plusOneTypeItems,
                                      @JsonProperty("title") String title,
                                      @JsonProperty("confirmation_button_title") String confirmationButtonTitle,
                                      @JsonProperty("maximum_total_passengers_count") int maximumTotalPassengersCount,
                                      @JsonProperty("maximum_total_items_count") int maximumTotalItemsCount) {
        super(uuid);
        this.plusOneTypePassengers = plusOneTypePassengers;
        this.plusOneTypeItems = plusOneTypeItems;
        this.title = title;
        this.confirmationButtonTitle = confirmationButtonTitle;
        this.maximumTotalPassengersCount = maximumTotalPassengersCount;
        this.maximumTotalItemsCount = maximumTotalItemsCount;
    }

    @JsonProperty("plus_one_type_passengers")
    public List<PlusOneType> getPlusOneTypePassengers() {
        return plusOneTypePassengers;
    }

    @JsonProperty("plus_one_type_items")
    public List<PlusOneType> getPlusOneTypeItems() {
        return plusOneTypeItems;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("confirmation_button_title")
    public String getConfirmationButtonTitle() {
        return confirmationButtonTitle;
    }

    @JsonProperty("maximum_total_passengers_count")
    public int getMaximumTotalPassengersCount() {
        return maximumTotalPassengersCount;
    }

    @JsonProperty("maximum_total_items_count")
    public int getMaximumTotalItemsCount() {
        return maximumTotalItemsCount;
    }
}
