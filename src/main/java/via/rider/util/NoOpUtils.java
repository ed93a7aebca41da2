/*
 * Provides a single static method whose body is empty.
 */
package via.rider.util;

public class NoOpUtils {

    /**
     * Does nothing.
     */
    public static void noOp(){}
}
