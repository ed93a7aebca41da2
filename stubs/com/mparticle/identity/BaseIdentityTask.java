// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
// Listeners added after the task has finished are called at once with its outcome.
package com.mparticle.identity;

import java.util.ArrayList;
import java.util.List;

public class BaseIdentityTask {
    private final List<TaskSuccessListener> successListeners = new ArrayList<>();
    private final List<TaskFailureListener> failureListeners = new ArrayList<>();
    private IdentityApiResult result;
    private IdentityHttpResponse failure;

    public synchronized BaseIdentityTask addSuccessListener(TaskSuccessListener listener) {
        if (result != null) {
            listener.onSuccess(result);
        } else {
            successListeners.add(listener);
        }
        return this;
    }

    /**
     * No failure is ever set here, unlike the SDK, so this listener never runs.
     */
    public synchronized BaseIdentityTask addFailureListener(TaskFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        } else {
            failureListeners.add(listener);
        }
        return this;
    }

    synchronized void setSuccessful(IdentityApiResult result) {
        this.result = result;
        for (TaskSuccessListener listener : successListeners) {
            listener.onSuccess(result);
        }
        successListeners.clear();
    }

}
