package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.response.BaseResponse

/**
 * Network side of a resource: creates the request and handles its result.
 */
interface NetworkResourceBinder<ResultType : BaseResponse> {

    @MainThread
    fun shouldFetch(data: ResultType?): Boolean {
        // The default always fetches, so the network is hit even when stored data is present.
        return true
    }

    // Called when the fetch fails.
    fun onFetchFailed(error: APIError): APIError {
        // Returns the error unchanged by default; an override may map it to another error.
        return error
    }

    // Called with the result of the request
    fun onFetchSucceed(data: ResultType): ResultType {
        return data
    }

    @MainThread fun createCall(): BaseRequest<ResultType, *>
}
