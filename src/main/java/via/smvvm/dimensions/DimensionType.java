package via.smvvm.dimensions;

/**
 * Which edge of the screen a view takes space from.
 */
public enum DimensionType {
    /**
     * This is a view whose centre lies above its parent's middle.
     */
    TOP,
    BOTTOM
}
