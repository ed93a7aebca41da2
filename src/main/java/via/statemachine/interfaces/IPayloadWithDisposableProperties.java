package via.statemachine.interfaces;

/**
 * A payload holding properties that must be released when its state is left.
 */
public interface IPayloadWithDisposableProperties {
    void dispose();
}
