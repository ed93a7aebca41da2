// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.n.d: ObjectKey, a cache signature made of one object.
package com.bumptech.glide.n;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

import java.security.MessageDigest;

public final class d implements Key {
    private final ObjectKey key;

    public d(Object object) {
        key = new ObjectKey(object);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d && key.equals(((d) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
