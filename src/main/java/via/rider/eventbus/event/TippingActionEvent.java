package via.rider.eventbus.event;

/**
 * The tipping view asks the screen to expand or collapse its bottom sheet.
 */
public enum TippingActionEvent {
    /**
     * Only two requests exist; the constant itself is the whole event.
     */
    EXPAND,
    COLLAPSE
}
