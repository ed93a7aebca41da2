// Stand-in for androidx.renderscript (the RenderScript support library), which no reachable registry serves. The work is handed to the platform android.renderscript classes.
package androidx.renderscript;

public class Element {
    final android.renderscript.Element element;

    private Element(android.renderscript.Element element) {
        this.element = element;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.rs));
    }
}
