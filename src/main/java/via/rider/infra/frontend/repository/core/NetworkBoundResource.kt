/*
 * Publishes a Resource through MediatorLiveData using two optional subclass binders: storage loads
 * and saves persisted data, and network creates the request and decides whether to fetch. Loading
 * starts on the first asLiveData call. Stored data is read once, and shouldFetch chooses between
 * fetching and serving that data. A fetch saves a success on the disk executor before publishing
 * it on the main thread. Observers leaving cancel the stored call, and observers returning may
 * resend it.
 */
package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.response.BaseResponse
import via.rider.infra.viewmodels.livedata.EmptyLiveData

/**
 * A generic class that can provide a resource backed by local storage and the backend
 */
abstract class NetworkBoundResource<ResultType : BaseResponse> @MainThread constructor() {

    /**
     * Latest request from fetchResource, used by cancelCall and resendCall.
     */
    private var call: BaseRequest<ResultType, *>? = null

    // Cancels the call when the data loses its observers and resends it when they return
    private val result = object : MediatorLiveData<Resource<out ResultType>>() {
        override fun onActive() {
            super.onActive()
            resendCall()
        }

        override fun onInactive() {
            super.onInactive()
            cancelCall()
        }
    }

    /**
     * Default true: cancelCall cancels the call when the last observer leaves.
     */
    open val cancelWhenInactive: Boolean
        get() = true

    /**
     * Default false: a cancelled call is not resent when observers return.
     */
    open val resendWhenActive: Boolean
        get() = false

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open fun getNetworkBinder(): NetworkResourceBinder<ResultType>? = null

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open fun getStorageBinder(): StorageResourceBinder<ResultType>? = null

    /**
     * Loading begins when the live data is first asked for, once the subclass's own fields (read by
     * its binders) are initialised.
     */
    private var requested = false

    internal fun fetchResource(
        networkBinder: NetworkResourceBinder<ResultType>?,
        storageBinder: StorageResourceBinder<ResultType>?,
        persistentSource: LiveData<ResultType>
    ) {
        if (networkBinder != null) {
            // If createCall returns null, nothing is sent and the value stays loading(null).
            val request: BaseRequest<ResultType, *>? = networkBinder.createCall()
            request?.let {
                call = request

                if (storageBinder != null) {
                    // While the request runs, each stored value is shown as loading with that
                    // data.
                    result.addSource(persistentSource)
                    { newData: ResultType? -> setValue(Resource.loading(newData)) }
                    request.send(
                        { response: ResultType ->
                            val network = networkBinder.onFetchSucceed(response)
                            // The source is detached so that stored-data updates, including the
                            // save below, cannot override the success.
                            result.removeSource(persistentSource)

                            // Save the fetched result off the main thread, then publish it on the main thread
                            AppExecutors.diskIO.execute {
                                storageBinder.saveCallResult(storageBinder.processResponse(network))
                                AppExecutors.mainThread.execute {
                                    setValue(Resource.success(network))
                                }
                            }
                        },
                        { error: APIError ->
                            val apiError = networkBinder.onFetchFailed(error)

                            // The source is removed before being re-added because MediatorLiveData
                            // rejects a source re-added with a different observer. Stored data
                            // then arrives as an error carrying apiError.
                            result.removeSource(persistentSource)
                            result.addSource(persistentSource)
                            { newData ->
                                setValue(Resource.error(apiError, newData))
                            }
                        }
                    )
                } else {
                    // Without storage, the response or error is published directly, and an error
                    // carries no data.
                    request.send({ response: ResultType ->
                        val network = networkBinder.onFetchSucceed(response)
                        setValue(Resource.success(network))
                    }) { error: APIError ->
                        val apiError = networkBinder.onFetchFailed(error)
                        setValue(Resource.error<ResultType>(apiError, null))
                    }
                }
            }
        }

    }

    private fun requestResource() {
        // Set directly, bypassing the equality check in setValue.
        result.value = Resource.loading(null)

        val networkBinder = getNetworkBinder()
        val storageBinder = getStorageBinder()

        if (storageBinder != null) {
            val dbSource = storageBinder.loadPersistent()
            // Only the first stored value picks the path, so the source is removed at once.
            result.addSource(dbSource) { resourceType ->
                result.removeSource(dbSource)
                // A null network binder makes this null != false, which is true, and the inner
                // check then serves the stored data.
                if (networkBinder?.shouldFetch(resourceType) != false) {
                    if (networkBinder != null) {
                        fetchResource(networkBinder, storageBinder, dbSource)
                    } else {
                        result.addSource(dbSource)
                        { newData ->
                            setValue(Resource.success(newData))
                        }
                    }
                } else {
                    result.addSource(dbSource)
                    { newData ->
                        setValue(Resource.success(newData))
                    }
                }
            }
        } else if (networkBinder != null) {
            // EmptyLiveData is never read here because storageBinder is null. With neither binder,
            // the value stays loading(null).
            fetchResource(networkBinder, storageBinder, EmptyLiveData.create())
        }
    }

    @MainThread
    internal fun setValue(newValue: Resource<out ResultType>) {
        // Skips a value equal to the current one so observers are not re-notified. Runs only on
        // the main thread, as setting LiveData.value requires.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    fun asLiveData(): LiveData<Resource<ResultType>> {
        if (!requested) {
            requested = true
            requestResource()
        }
        return result as LiveData<Resource<ResultType>>
    }

    fun cancelCall(): Unit? {
        // Returns null when there is no call or cancelWhenInactive is false.
        return call?.takeIf { cancelWhenInactive }?.let {
            it.cancel()
        }
    }

    fun resendCall(): BaseRequest<ResultType, *>? {

        // Requires resendWhenActive and a cancelled call. In that case a fresh requestResource
        // resets to loading(null) and creates a new call, and the old call is returned; otherwise
        // the result is null.
        call?.takeIf { resendWhenActive && it.isCancelled() }?.let {
            requestResource()
            return it
        }

        return null
    }

}
