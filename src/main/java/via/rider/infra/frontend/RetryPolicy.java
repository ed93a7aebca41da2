package via.rider.infra.frontend;

/**
 * How often and how late a request that got no response is sent again. Delays are in seconds:
 * the first retry waits the initial delay, each next one the previous delay times the multiplier.
 */
public class RetryPolicy {

    private final int mMaxRetries;
    private final long mInitialDelay;
    private final int mRetryMultiplier;

    private RetryPolicy(Builder builder) {
        mMaxRetries = builder.mMaxRetries;
        mInitialDelay = builder.mInitialDelay;
        mRetryMultiplier = builder.mRetryMultiplier;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMaxRetries() {
        return mMaxRetries;
    }

    /**
     * Delay in milliseconds before retry number retryCount (1 for the first retry).
     */
    public long getDelayMillis(int retryCount) {
        long delay = mInitialDelay;
        for (int i = 1; i < retryCount; i++) {
            delay *= mRetryMultiplier;
        }
        return delay * 1000L;
    }

    public static class Builder {
        private int mMaxRetries = 0;
        private long mInitialDelay = 1;
        private int mRetryMultiplier = 1;

        public Builder withMaxRetries(int maxRetries) {
            mMaxRetries = maxRetries;
            return this;
        }

        public Builder withInitialDelay(long initialDelay) {
            mInitialDelay = initialDelay;
            return this;
        }

        public Builder withRetryMultiplier(int retryMultiplier) {
            mRetryMultiplier = retryMultiplier;
            return this;
        }

        public RetryPolicy build() {
            return new RetryPolicy(this);
        }
    }
}
