// Stand-in for Google Play services Auth (com.google.android.gms.auth), which no reachable registry serves. No Google account is reached: sign-in is cancelled and no SMS is ever retrieved.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds; no SMS ever arrives.
     */
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
