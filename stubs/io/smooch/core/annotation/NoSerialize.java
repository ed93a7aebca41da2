// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
// Marks a field that serialization leaves out.
package io.smooch.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoSerialize {
}
