/*
 * Passenger-count event built on PlusOneBase; it adds no state of its own and exposes only the
 * counts-only and mixed constructors.
 */
package via.rider.eventbus.event;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;

/**
 * Broadcast plus one passenger count
 */
public class PlusOneCountsEvent extends PlusOneBase{

    public PlusOneCountsEvent(int primaryCount , int secondaryCount) {
        super(primaryCount, secondaryCount);
    }

    /**
     * The primary and secondary counts come from the caller; the other two are derived from their
     * lists.
     */
    public PlusOneCountsEvent(int primaryCount, int secondaryCount, List<PlusOneType> primaryTypes, List<PlusOneType> secondaryTypes, List<PlusOneType> tertiaryTypes, List<PlusOneType> quaternaryTypes) {
        super(primaryCount, secondaryCount, primaryTypes, secondaryTypes, tertiaryTypes, quaternaryTypes);
    }
}
