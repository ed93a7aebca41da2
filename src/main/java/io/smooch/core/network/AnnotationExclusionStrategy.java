/*
 * Tells Gson to leave out any field carrying the NoSerialize annotation and never skips whole
 * classes. ServiceFactory registers it for serialization only.
 */
package io.smooch.core.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import io.smooch.core.annotation.NoSerialize;

class AnnotationExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(NoSerialize.class) != null;
    }
}
