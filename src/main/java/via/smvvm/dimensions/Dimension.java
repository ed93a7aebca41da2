package via.smvvm.dimensions;

/**
 * The space a view takes from one edge of the screen: its height as value, and its width.
 */
public class Dimension {

    private final Class<?> mViewClass;
    private final DimensionType mType;
    private final int mValue;
    private final int mWidth;

    /**
     * No checks are made. From DimensionsHelper, the sizes are measured pixels, or 0 for a view
     * that is not visible.
     */
    public Dimension(Class<?> viewClass, DimensionType type, int value, int width) {
        mViewClass = viewClass;
        mType = type;
        mValue = value;
        mWidth = width;
    }

    public Class<?> getViewClass() {
        return mViewClass;
    }

    public DimensionType getType() {
        return mType;
    }

    public int getValue() {
        return mValue;
    }

    public int getWidth() {
        return mWidth;
    }
}
