package via.statemachine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import via.statemachine.Event;

/**
 * Marks an event analytics log and the events it is sent for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoEventAnalytics {
    /**
     * Event classes for which the annotated log is sent.
     */
    Class<? extends Event>[] events();
}
