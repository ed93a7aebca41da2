package via.statemachine.serialization;

import java.io.IOException;

import via.statemachine.State;

/**
 * Turns states into strings and back, so states can be copied, kept in the history and compared.
 */
public interface IStateSerializer {

    String serializeState(State state) throws IOException;

    /**
     * The class is passed in because the serialized form need not name it.
     */
    State deserialize(String serializedState, Class<? extends State> stateClass) throws IOException;
}
