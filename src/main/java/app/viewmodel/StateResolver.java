package app.viewmodel;

/**
 * Holder of {@link ResolveContext}.
 */
public interface StateResolver {

    /**
     * A {@link BaseViewModel.StateMapper} under the name some callers use.
     */
    interface ResolveContext<S, R> extends BaseViewModel.StateMapper<S, R> {
    }
}
