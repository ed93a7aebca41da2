// Stand-in for Firebase Instance ID (com.google.firebase.iid), which no reachable registry serves; the
// Leanplum FCM module (served) calls it.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
