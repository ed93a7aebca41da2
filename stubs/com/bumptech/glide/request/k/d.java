// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.request.k.d: Transition.
package com.bumptech.glide.request.k;

public interface d<R> {
}
