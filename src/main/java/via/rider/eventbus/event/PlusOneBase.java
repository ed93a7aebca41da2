/*
 * Holds passenger counts and PlusOneType lists for four categories and serves as the shared base
 * of the plus-one events. Depending on the constructor, each count is either taken from the caller
 * or derived by PlusOneManager.getPassengerCount from the matching list. The lists are stored by
 * reference and the getters return those same objects, so a change made to a list is seen by every
 * reader of the holder.
 */
package via.rider.eventbus.event;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.managers.PlusOneManager;

public class PlusOneBase {
    private final int tertiaryCount;
    private final int quaternaryCount;
    private final int primaryCount;
    private final int secondaryCount;

    private List<PlusOneType> primaryTypes;
    private List<PlusOneType> secondaryTypes;
    private List<PlusOneType> tertiaryTypes;
    private List<PlusOneType> quaternaryTypes;

    /**
     * Counts-only form: the tertiary and quaternary counts are 0 and all four lists stay null, so
     * every list getter returns null.
     */
    public PlusOneBase(int primaryCount, int secondaryCount) {
        this.primaryCount = primaryCount;
        this.secondaryCount = secondaryCount;
        this.tertiaryCount = 0;
        this.quaternaryCount = 0;
    }

    public int getQuaternaryCount() {
        return quaternaryCount;
    }

    public int getSecondaryCount() {
        return secondaryCount;
    }

    public List<PlusOneType> getQuaternaryTypes() {
        return quaternaryTypes;
    }

    public List<PlusOneType> getSecondaryTypes() {
        return secondaryTypes;
    }

    public int getTertiaryCount() {
        return tertiaryCount;
    }

    public int getPrimaryCount() {
        return primaryCount;
    }

    public List<PlusOneType> getTertiaryTypes() {
        return tertiaryTypes;
    }

    public List<PlusOneType> getPrimaryTypes() {
        return primaryTypes;
    }

    /**
     * Every count is derived from its own list, so counts and lists agree; what happens with a
     * null list is decided by PlusOneManager.
     */
    public PlusOneBase(List<PlusOneType> primaryTypes, List<PlusOneType> secondaryTypes, List<PlusOneType> tertiaryTypes, List<PlusOneType> quaternaryTypes) {
        this.primaryCount = PlusOneManager.getPassengerCount(primaryTypes);
        this.secondaryCount = PlusOneManager.getPassengerCount(secondaryTypes);
        this.tertiaryCount = PlusOneManager.getPassengerCount(tertiaryTypes);
        this.quaternaryCount = PlusOneManager.getPassengerCount(quaternaryTypes);

        this.primaryTypes= primaryTypes;
        this.secondaryTypes= secondaryTypes;
        this.tertiaryTypes= tertiaryTypes;
        this.quaternaryTypes= quaternaryTypes;
    }

    /**
     * Mixed form: the primary and secondary counts are taken as given and are not checked against
     * their lists, while the tertiary and quaternary counts are derived from their lists.
     */
    public PlusOneBase(int primaryCount, int secondaryCount, List<PlusOneType> primaryTypes, List<PlusOneType> secondaryTypes, List<PlusOneType> tertiaryTypes, List<PlusOneType> quaternaryTypes) {
        this.primaryCount = primaryCount;
        this.secondaryCount = secondaryCount;
        this.tertiaryCount = PlusOneManager.getPassengerCount(tertiaryTypes);
        this.quaternaryCount = PlusOneManager.getPassengerCount(quaternaryTypes);

        this.primaryTypes= primaryTypes;
        this.secondaryTypes= secondaryTypes;
        this.tertiaryTypes= tertiaryTypes;
        this.quaternaryTypes= quaternaryTypes;
    }
}
