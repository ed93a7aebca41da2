// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.g: RequestManager; q(url) starts a request for the given model.
package com.bumptech.glide;

public final class g {
    final RequestManager manager;

    g(RequestManager manager) {
        this.manager = manager;
    }

    /** load(model). Raw, since callers use it both for drawables and for a download into a File target. */
    @SuppressWarnings("rawtypes")
    public f q(String model) {
        return new f<>(manager, model, manager.load(model));
    }
}
