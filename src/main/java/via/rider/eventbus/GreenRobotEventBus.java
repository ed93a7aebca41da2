package via.rider.eventbus;

/**
 * Adapter that forwards each EventBus interface call to the default bus instance of
 * via.rider.eventbus.EventBus.
 */
public class GreenRobotEventBus implements EventBus {

    @Override
    public void register(Object subscriber) {
        via.rider.eventbus.EventBus.getDefault().r(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        via.rider.eventbus.EventBus.getDefault().p(subscriber);
    }

    @Override
    public void post(Object event) {
        via.rider.eventbus.EventBus.getDefault().n(event);
    }

    @Override
    public void postSticky(Object event) {
        via.rider.eventbus.EventBus.getDefault().k(event);
    }

    @Override
    public <T> T getStickyEvent(Class<T> eventType) {
        return via.rider.eventbus.EventBus.getDefault().q(eventType);
    }

    @Override
    public void removeStickyEvent(Object event) {
        via.rider.eventbus.EventBus.getDefault().t(event);
    }

}
