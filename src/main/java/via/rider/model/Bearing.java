/*
 * Lists eight compass bearings in 45-degree steps, clockwise from N=0 to NW=315. contains matches
 * constant names exactly and is case-sensitive: "NE" gives true, while "ne" and null give false.
 */
package via.rider.model;

public enum Bearing {
    N(0),
    NE(45),
    E(90),
    SE(135),
    S(180),
    SW(225),
    W(270),
    NW(315);

    private final int value;

    Bearing(int value) {
        this.value = value;
    }

    public static boolean contains(String type) {
        Bearing[] bearings = values();
        for (Bearing bearing : bearings) {
            if (bearing.name().equals(type)) {
                return true;
            }
        }
        return false;
    }
    public String getName() {
        return name();
    }

    /**
     * @return the value of the bearing
     */
    public int getValue() {
        return value;
    }
}
