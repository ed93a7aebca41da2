// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.b: Glide; u(context) is Glide.with(context).
package com.bumptech.glide;

import android.content.Context;

public final class b {
    private b() {
    }

    public static g u(Context context) {
        return new g(Glide.with(context));
    }
}
