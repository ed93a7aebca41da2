/*
 * Plus-one type lists as an event; it adds no state and exposes the counts-only constructor and
 * the constructor that derives each count from its list.
 */
package via.rider.eventbus.event;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;

/**
 * Broadcast list of PlusOneTypes
 */
public class PlusOneTypesEvent extends PlusOneBase{


    public PlusOneTypesEvent(int primaryCount , int secondaryCount) {
        super(primaryCount, secondaryCount);
    }
    public PlusOneTypesEvent(List<PlusOneType> primaryTypes, List<PlusOneType> secondaryTypes, List<PlusOneType> tertiaryTypes, List<PlusOneType> quaternaryTypes) {
        super(primaryTypes, secondaryTypes, tertiaryTypes, quaternaryTypes);
    }

}
