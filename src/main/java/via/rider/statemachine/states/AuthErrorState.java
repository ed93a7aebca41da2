package via.rider.statemachine.states;

/**
 * The server rejected the rider's authentication; the payload is the error.
 */
public class AuthErrorState extends BaseRiderTripState<Exception> {
    /**
     * Must match the Exception type parameter the state is declared with.
     */
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }
}
