package via.rider.statemachine.states;

/**
 * The app version is no longer supported and the rider is sent to the store to update.
 */
public class ForceUpdateGoToStoreState extends BaseRiderTripState<Void> {
    /**
     * Null because the state carries no payload; its type parameter is Void.
     */
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
