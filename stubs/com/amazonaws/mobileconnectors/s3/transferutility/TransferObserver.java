// Stand-in for the AWS Mobile SDK for Android (com.amazonaws), which no reachable registry serves. No AWS service is reached: every transfer fails.
// The transfer has already failed when it is handed out: a listener set on it hears the error and FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final Exception error;

    TransferObserver(int id, Exception error) {
        this.id = id;
        this.error = error;
    }

    public int getId() {
        return id;
    }

    /**
     * Always FAILED, unlike the AWS SDK's live state.
     */
    public TransferState getState() {
        return TransferState.FAILED;
    }

    public void setTransferListener(TransferListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onError(id, error);
            listener.onStateChanged(id, TransferState.FAILED);
        });
    }
}
