package via.rider.callbacks;

/**
 * Interface definition for a callback to be invoked when an element bounds change
 */
public interface BoundsChangedListener {
    /**
     * Called when on-screen bounds of a component change.
     */
    void onBoundsChanged(int top, int left, int right, int bottom);
}
