// Stand-in for the AWS Mobile SDK for Android (com.amazonaws), which no reachable registry serves. No AWS service is reached: every transfer fails.
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
