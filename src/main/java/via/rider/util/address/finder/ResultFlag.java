/*
 * Immutable boolean; AddressFinder reads it to decide whether older results are dropped.
 */
package via.rider.util.address.finder;

public class ResultFlag {

    private final boolean flag;

    public ResultFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
