package via.statemachine.exceptions;

/**
 * Marks state machine exceptions that are reported as warnings rather than errors.
 */
public interface IStateMachineWarning {
}
