/*
 * Holds the passenger and item plus-one types as two lists and offers a merged view of both. The
 * no-argument constructor starts with two empty lists, while the Jackson creator stores whatever
 * lists arrive, which may be null. getAllPlusOneTypes and isEmpty therefore skip a null list
 * instead of failing.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rider's chosen extra passengers and items (plus-one types), kept between rides.
 */
public class ConcessionPlusOneResponse implements Serializable {

    private final List<PlusOneType> plusOneTypesPassengers;
    private final List<PlusOneType> plusOneTypesItems;

    /**
     * Supplies two new empty lists, so instances built this way return non-null lists from both
     * getters.
     */
    public ConcessionPlusOneResponse() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    @JsonCreator
    public ConcessionPlusOneResponse(@JsonProperty("plus_one_types_passengers") List<PlusOneType> plusOneTypesPassengers,
                                     @JsonProperty("plus_one_types_items") List<PlusOneType> plusOneTypesItems) {
        this.plusOneTypesPassengers = plusOneTypesPassengers;
        this.plusOneTypesItems = plusOneTypesItems;
    }

    @JsonProperty("plus_one_types_passengers")
    public List<PlusOneType> getPlusOneTypesPassengers() {
        return plusOneTypesPassengers;
    }

    @JsonProperty("plus_one_types_items")
    public List<PlusOneType> getPlusOneTypesItems() {
        return plusOneTypesItems;
    }

    /**
     * Passengers first, then items; a missing list counts as empty.
     */
    @JsonIgnore
    public List<PlusOneType> getAllPlusOneTypes() {
        // A new list is built on each call, so adding to it does not change the stored lists. For
        // example, passengers [A] with items null gives [A].
        List<PlusOneType> all = new ArrayList<>();
        if (plusOneTypesPassengers != null) {
            all.addAll(plusOneTypesPassengers);
        }
        if (plusOneTypesItems != null) {
            all.addAll(plusOneTypesItems);
        }
        return all;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return getAllPlusOneTypes().isEmpty();
    }
}
