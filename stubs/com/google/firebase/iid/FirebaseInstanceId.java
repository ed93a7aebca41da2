// Stand-in for Firebase Instance ID (com.google.firebase.iid), which no reachable registry serves; the
// Leanplum FCM module (served) calls it. There is no push service: the id request fails.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    /**
     * Does nothing here; Firebase deletes the instance id and its tokens.
     */
    public void deleteInstanceId() throws IOException {
    }
}
