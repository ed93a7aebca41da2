/*
 * Builds an anonymous NetworkBoundResource whose network binder always fetches and passes data and
 * errors through unchanged. Its call is an Answer request that replies at once with a "fetched"
 * response. The storage binder maps any response to a separate "processed" object, records each
 * save in a blocking queue and loads null from storage. Observing the LiveData starts the
 * resource, and the test then requires the saved object to be the processed one, not the one
 * fetched.
 */
package via.rider.infra.frontend.repository.core;

import static org.junit.Assert.assertSame;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Call;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.IBaseReq;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.frontend.response.BaseResponse;

/** A resource backed by storage saves what its storage binder makes of the fetched response. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBoundResourceTest {

    @Test
    public void theStorageBinderSavesTheResponseItProcessed() throws Exception {
        BaseResponse fetched = new BaseResponse("fetched");
        BaseResponse processed = new BaseResponse("processed");
        // A blocking queue lets the test wait up to 5 seconds for a save that may happen off the
        // test thread.
        BlockingQueue<BaseResponse> saved = new LinkedBlockingQueue<>();
        NetworkBoundResource<BaseResponse> resource = new NetworkBoundResource<BaseResponse>() {
            @Override
            protected NetworkResourceBinder<BaseResponse> getNetworkBinder() {
                return new NetworkResourceBinder<BaseResponse>() {
                    public boolean shouldFetch(BaseResponse data) {
                        // Always fetching means the null loaded from storage does not stop the
                        // network call.
                        return true;
                    }

                    public APIError onFetchFailed(APIError error) {
                        return error;
                    }

                    public BaseResponse onFetchSucceed(BaseResponse data) {
                        return data;
                    }

                    public BaseRequest<BaseResponse, ?> createCall() {
                        return new Answer(fetched);
                    }
                };
            }

            @Override
            protected StorageResourceBinder<BaseResponse> getStorageBinder() {
                return new StorageResourceBinder<BaseResponse>() {
                    public BaseResponse processResponse(BaseResponse response) {
                        // The argument is ignored, so the identity check at the end can tell the
                        // processed response from the fetched one.
                        return processed;
                    }

                    public void saveCallResult(BaseResponse item) {
                        saved.add(item);
                    }

                    public LiveData<BaseResponse> loadPersistent() {
                        return new MutableLiveData<>(null);
                    }
                };
            }
        };

        // observeForever gives the LiveData an active observer without a lifecycle; the empty
        // lambda only keeps it observed.
        resource.asLiveData().observeForever(value -> { });
        ShadowLooper.idleMainLooper();
        // assertSame compares identity, and poll returns null after 5 seconds without a save,
        // which fails the check.
        assertSame(processed, saved.poll(5, TimeUnit.SECONDS));
    }

    /** A request that answers at once with the given response. */
    private static final class Answer extends BaseRequest<BaseResponse, IBaseReq> {
        private final BaseResponse response;

        Answer(BaseResponse response) {
            super(null, null, null);
            this.response = response;
        }

        @Override
        protected Call<BaseResponse> getCall() {
            // getCall throws, so only the overridden send can produce a response and no path
            // reaches a real network call.
            throw new UnsupportedOperationException();
        }

        @Override
        public void send(ResponseListener<BaseResponse> listener, ErrorListener errorListener) {
            // Replies synchronously on the calling thread and never calls the error listener.
            listener.onResponse(response);
        }
    }
}
