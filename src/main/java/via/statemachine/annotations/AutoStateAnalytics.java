package via.statemachine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import via.statemachine.State;

/**
 * Marks a state analytics log and the states it is sent for when they are entered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoStateAnalytics {
    /**
     * State classes whose entry triggers the annotated log. The annotation is kept at runtime for
     * reflection.
     */
    Class<? extends State>[] states();
}
