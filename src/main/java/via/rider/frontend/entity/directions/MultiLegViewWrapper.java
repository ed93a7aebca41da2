package via.rider.frontend.entity.directions;

/**
 * A row of the multi-leg route list: a leg, or the header or footer row with the requested
 * pickup or drop-off title.
 */
public class MultiLegViewWrapper {

    private MultiLeg multiLeg;
    /**
     * Both flags start false, and a leg row leaves them that way.
     */
    private boolean header;
    private boolean footer;
    private String requestedTitle;

    /**
     * This form builds a header or footer row whose multiLeg stays null. The caller then sets the
     * flag and the requested title.
     */
    public MultiLegViewWrapper() {
    }

    public MultiLegViewWrapper(MultiLeg multiLeg) {
        this.multiLeg = multiLeg;
    }

    public MultiLeg getMultiLeg() {
        return multiLeg;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isFooter() {
        return footer;
    }

    public void setFooter(boolean footer) {
        this.footer = footer;
    }

    public String getRequestedTitle() {
        return requestedTitle;
    }

    public void setRequestedTitle(String requestedTitle) {
        this.requestedTitle = requestedTitle;
    }
}
