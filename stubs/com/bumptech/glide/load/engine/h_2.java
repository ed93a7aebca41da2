// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.load.engine.h_2: DiskCacheStrategy constants; a = ALL.
package com.bumptech.glide.load.engine;

public final class h_2 {
    public static final DiskCacheStrategy a = DiskCacheStrategy.ALL;

    private h_2() {
    }
}
