package via.rider.model;

/**
 * What the map shows around a proposal: the walk from the origin to the pickup, the whole trip
 * from origin to destination, or the pickup alone.
 */
public enum ProposalZoomType {
    ORIGIN_PICKUP,
    ORIGIN_DESTINATION,
    /**
     * The other two types keep the origin in view; PICKUP does not.
     */
    PICKUP
}
