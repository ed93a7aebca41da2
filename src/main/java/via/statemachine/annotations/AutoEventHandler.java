package via.statemachine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import via.statemachine.Event;

/**
 * Lists the events an {@link via.statemachine.EventHandler} handles. Each event is routed to the
 * handler method whose second parameter is exactly that event class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoEventHandler {
    /**
     * Each listed class needs a handler method whose second parameter is exactly that class.
     */
    Class<? extends Event>[] events();
}
