/*
 * Default plus-one values as an event; it adds no state and exposes the counts-only constructor
 * and the constructor that derives every count from its list.
 */
package via.rider.eventbus.event;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;

/**
 * Broadcast defaults of PlusOne count
 */
public class PlusOneDefaultEvent extends PlusOneBase{


    public PlusOneDefaultEvent(int primaryCount , int secondaryCount) {
        super(primaryCount, secondaryCount);
    }
    public PlusOneDefaultEvent(List<PlusOneType> primaryTypes, List<PlusOneType> secondaryTypes, List<PlusOneType> tertiaryTypes, List<PlusOneType> quaternaryTypes) {
        super(primaryTypes, secondaryTypes, tertiaryTypes, quaternaryTypes);
    }
}
