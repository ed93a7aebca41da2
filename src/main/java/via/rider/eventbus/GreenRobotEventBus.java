package via.rider.eventbus;

/**
 * Adapter that forwards each EventBus interface call to the default bus instance of
 * the greenrobot EventBus.
 */
public class GreenRobotEventBus implements EventBus {

    @Override
    public void register(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }

    @Override
    public void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    @Override
    public void postSticky(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
    }

    @Override
    public <T> T getStickyEvent(Class<T> eventType) {
        return org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(eventType);
    }

    @Override
    public void removeStickyEvent(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
    }

}
