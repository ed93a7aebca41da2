// Stand-in for androidx.renderscript (the RenderScript support library), which no reachable registry serves. The work is handed to the platform android.renderscript classes.
package androidx.renderscript;

public class Type {
    final android.renderscript.Type type;

    Type(android.renderscript.Type type) {
        this.type = type;
    }
}
