// Stand-in for androidx.renderscript (the RenderScript support library), which no reachable registry serves. The work is handed to the platform android.renderscript classes.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = android.renderscript.Allocation.USAGE_SCRIPT;

    final android.renderscript.Allocation allocation;

    private Allocation(android.renderscript.Allocation allocation) {
        this.allocation = allocation;
    }

    public enum MipmapControl {
        MIPMAP_NONE(android.renderscript.Allocation.MipmapControl.MIPMAP_NONE),
        MIPMAP_FULL(android.renderscript.Allocation.MipmapControl.MIPMAP_FULL),
        MIPMAP_ON_SYNC_TO_TEXTURE(android.renderscript.Allocation.MipmapControl.MIPMAP_ON_SYNC_TO_TEXTURE);

        final android.renderscript.Allocation.MipmapControl control;

        MipmapControl(android.renderscript.Allocation.MipmapControl control) {
            this.control = control;
        }
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.rs, bitmap, mips.control, usage));
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(android.renderscript.Allocation.createTyped(rs.rs, type.type));
    }

    public Type getType() {
        return new Type(allocation.getType());
    }

    public void copyTo(Bitmap bitmap) {
        allocation.copyTo(bitmap);
    }
}
