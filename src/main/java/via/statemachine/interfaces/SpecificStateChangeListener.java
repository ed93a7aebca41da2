package via.statemachine.interfaces;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import via.statemachine.State;

/**
 * Notified only about changes that concern states of its type (the generic parameter): entering
 * such a state, a payload change within it, or leaving it.
 */
public interface SpecificStateChangeListener<ParentState extends State> {

    enum StateChangeType {
        STATE_ENTERED,
        PAYLOAD_CHANGED,
        STATE_EXITED
    }

    void onStateChanged(State newState, State previousState, StateChangeType stateChangeType);

    /**
     * @return the state class this listener listens to, read from the generic parameter given by
     * the implementing class or one of its superclasses
     */
    default Class getType() throws ClassNotFoundException {
        // Starts at the implementing class and walks up its superclasses, checking the generic
        // superclass and the interfaces of each one.
        Class<?> clazz = getClass();
        while (clazz != null && !Object.class.equals(clazz)) {
            Type superType = clazz.getGenericSuperclass();
            Class<?> found = findStateType(superType);
            if (found != null) {
                return found;
            }
            for (Type interfaceType : clazz.getGenericInterfaces()) {
                found = findStateType(interfaceType);
                if (found != null) {
                    return found;
                }
            }
            clazz = clazz.getSuperclass();
        }
        // Reached when no concrete State argument is found, for example for a lambda, whose
        // interfaces carry no type arguments.
        throw new ClassNotFoundException("generic state type of " + getClass().getName());
    }

    static Class<?> findStateType(Type type) {
        if (type instanceof ParameterizedType) {
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                // A parameterized argument such as Foo<Bar> is reduced to its raw class Foo before
                // the check.
                Type raw = argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument;
                // Only classes assignable to State count. Type variables and wildcards are
                // skipped, so a subclass that is still generic yields nothing at that level.
                if (raw instanceof Class && State.class.isAssignableFrom((Class<?>) raw)) {
                    return (Class<?>) raw;
                }
            }
        }
        return null;
    }
}
