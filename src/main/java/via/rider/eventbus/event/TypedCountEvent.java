/*
 * Carries a passenger count with its PlusOneType list, together with a maximum count and a maximum
 * type list.
 */
package via.rider.eventbus.event;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;

public class TypedCountEvent {
    private int count;
    private final List<PlusOneType> types;
    private final int maxCount;
    private final List<PlusOneType> maxTypes;

    /**
     * Count-only form: both lists are null and maxCount is 0, so callers must null-check the
     * lists.
     */
    public TypedCountEvent(int count) {
        this.count = count;
        this.types = null;
        this.maxCount = 0;
        this.maxTypes = null;
    }


    public int getMaxCount() {
        return maxCount;
    }

    public int getCount() {
        return count;
    }

    public List<PlusOneType> getMaxTypes() {
        return maxTypes;
    }

    public List<PlusOneType> getTypes() {
        return types;
    }

    /**
     * Nothing ties count to maxCount, so a count of 5 with a maxCount of 3 is accepted as is.
     */
    public TypedCountEvent(int count, List<PlusOneType> types, final int maxCount, final List<PlusOneType> maxTypes) {
        this.count = count;
        this.types = types;
        this.maxCount = maxCount;
        this.maxTypes = maxTypes;
    }
}
