/*
 * An immutable description of an action a view can take: a name, an Event subclass and a payload.
 * Instances are created only through the nested Builder, since the constructor is private.
 * ErrorResult maps announcement buttons to these values.
 */
package via.rider.statemachine.viewaction;

import java.util.Objects;

import via.statemachine.Event;

public class ViewAction {

    public static Builder builder() {
        return new Builder();
    }

    private String name;
    private Class<? extends Event> eventClass;
    private Object payload;

    private ViewAction(String name, Class<? extends Event> eventClass, Object payload) {
        this.name = name;
        this.eventClass = eventClass;
        this.payload = payload;
    }

    public Class<? extends Event> getEventClass() {
        return eventClass;
    }

    public Object getPayload() {
        return payload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class and compares all three fields. hashCode uses the same fields,
        // so equal actions hash alike.
        if (o == null || ViewAction.class != o.getClass()) return false;
        ViewAction that = (ViewAction) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(eventClass, that.eventClass) &&
                Objects.equals(payload, that.payload);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, eventClass, payload);
    }

    public static class Builder {

        private String name;
        private Class<? extends Event> eventClass;
        private Object payload;

        private Builder() {
        }

        /**
         * Any field not set stays null. The Builder only offers a setter for the event class, so
         * actions built this way have a null name and payload.
         */
        public ViewAction build() {
            return new ViewAction(name, eventClass, payload);
        }

        public Builder setEventClass(Class<? extends Event> eventClass) {
            this.eventClass = eventClass;
            return this;
        }
    }

}
