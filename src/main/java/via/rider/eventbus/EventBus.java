/*
 * Publish-subscribe contract: subscribers register and unregister, events are posted, and sticky
 * events can be stored, read by class and removed.
 */
package via.rider.eventbus;

public interface EventBus {

    public void register(Object subscriber);

    public void unregister(Object subscriber);

    public void post(Object event);

    public void postSticky(Object event);

    public <T extends Object> T getStickyEvent(Class<T> eventType);

    public void removeStickyEvent(Object event);

}
