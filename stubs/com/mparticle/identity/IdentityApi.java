// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
// Identify, login and modify succeed at once: the user gets the request's identities.
package com.mparticle.identity;

import java.util.concurrent.atomic.AtomicLong;

public class IdentityApi {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private MParticleUser currentUser;

    public synchronized MParticleUser getCurrentUser() {
        return currentUser;
    }

    public void identify(IdentityApiRequest request, BaseIdentityTask task) {
        login(request);
        if (task != null) {
            task.setSuccessful(new IdentityApiResult(getCurrentUser()));
        }
    }

    public BaseIdentityTask login(IdentityApiRequest request) {
        MParticleUser user;
        synchronized (this) {
            user = new MParticleUser(NEXT_ID.getAndIncrement());
            if (request != null) {
                user.setUserIdentities(request.identities);
            }
            currentUser = user;
        }
        BaseIdentityTask task = new BaseIdentityTask();
        task.setSuccessful(new IdentityApiResult(user));
        return task;
    }

    public BaseIdentityTask modify(IdentityApiRequest request) {
        MParticleUser user = request.user != null ? request.user : getCurrentUser();
        if (user != null) {
            user.setUserIdentities(request.identities);
        }
        BaseIdentityTask task = new BaseIdentityTask();
        task.setSuccessful(new IdentityApiResult(user));
        return task;
    }
}
