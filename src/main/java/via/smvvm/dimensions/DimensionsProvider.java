package via.smvvm.dimensions;

import java.util.List;

/**
 * A view that tells how much of the screen edges it covers.
 */
public interface DimensionsProvider {
    /**
     * Each entry names a covered edge and the size taken from it.
     */
    List<Dimension> getDimensions();
}
