// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.request.j.i_2: Target.
package com.bumptech.glide.request.j;

public interface i_2<R> {
}
