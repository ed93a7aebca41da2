// Stand-in for the AWS Mobile SDK for Android (com.amazonaws), which no reachable registry serves. No AWS service is reached: every transfer fails.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Never reaches S3: each download gets a fresh id and an observer that has already failed, where
 * the AWS utility would queue a real transfer of the key into the file.
 */
public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final AmazonS3Client s3;
    private final Context context;
    private final String defaultBucket;

    private TransferUtility(Builder builder) {
        s3 = builder.s3;
        context = builder.context;
        defaultBucket = builder.defaultBucket;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** download(key, file) from the default bucket */
    public TransferObserver d(String key, File file) {
        return new TransferObserver(NEXT_ID.getAndIncrement(),
                new Exception("S3 is not reachable: s3://" + defaultBucket + "/" + key));
    }

    public static class Builder {
        private AmazonS3Client s3;
        private Context context;
        private String defaultBucket;

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder defaultBucket(String bucket) {
            defaultBucket = bucket;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(this);
        }
    }
}
