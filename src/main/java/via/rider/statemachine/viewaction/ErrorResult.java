/*
 * Pairs a failure's exception with the view actions offered for each announcement button, plus an
 * optional id. Callers can map the exception to a result only when it has a given type, and get a
 * default otherwise. Any error thrown while mapping also falls back to that default.
 */
package via.rider.statemachine.viewaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.viewmodel.BaseViewModel;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.utils.ObjectUtils;

public class ErrorResult {
    private Map<AnnouncementButtonAction, ViewAction> actionMap;
    private Exception exception;

    private final Long id;

    /**
     * A null action map is replaced by an empty HashMap, so getActionMap never returns null. A
     * non-null map is stored as given.
     */
    public ErrorResult(Exception exception, Map<AnnouncementButtonAction, ViewAction> actionMap, @Nullable Long id) {
        this.exception = exception;
        this.actionMap = actionMap == null ? new HashMap<>() : actionMap;
        this.id = id;
    }

    // Maps the exception when it is of the given class; any failure yields the default result
    private Object resolveSafely(Class exceptionClass, BaseViewModel.StateMapper stateMapper, Object defaultResult) {
        try {
            // For example, with IOException.class and a stored IllegalStateException, the mapper
            // is not called and defaultResult is returned.
            if (exceptionClass.isInstance(exception)) {
                return stateMapper.apply(exception);
            }
        } catch (Throwable ignored) {
        }
        return defaultResult;
    }

    public Map<AnnouncementButtonAction, ViewAction> getActionMap() {
        return actionMap;
    }

    /**
     * Class.cast throws ClassCastException when the stored exception is not an instance of clazz.
     * It returns null when no exception is stored.
     */
    public <T extends Exception> T getExceptionAs(Class<T> clazz) {
        return clazz.cast(exception);
    }

    public Exception getException() {
        return exception;
    }

    @Nullable
    public Long getId() {
        return id;
    }

    public <CLS extends Throwable, T> T resolveException(@NonNull Class<CLS> exceptionClass, @NonNull BaseViewModel.StateMapper<CLS, T> stateMapper, @Nullable T defaultResult) {
        // With no stored exception, defaultResult is returned and the mapper is never called.
        if (exception != null) {
            return ObjectUtils.resolveOrElse(() -> (T) resolveSafely(exceptionClass, stateMapper, defaultResult), defaultResult);
        }
        return defaultResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match keeps subclasses unequal. id is left out of equals and hashCode, so
        // two results that differ only by id compare equal.
        if (o == null || ErrorResult.class != o.getClass()) return false;
        ErrorResult that = (ErrorResult) o;
        return Objects.equals(exception, that.exception) &&
                Objects.equals(actionMap, that.actionMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exception, actionMap);
    }
}
