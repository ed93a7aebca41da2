/*
 * Storage side of a resource. It has worker-thread hooks to process and save a fetched response,
 * and a main-thread LiveData of what is persisted.
 */
package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import via.rider.infra.frontend.response.BaseResponse

interface StorageResourceBinder<ResultType : BaseResponse> {

    /**
     * The default passes the response through unchanged, so implementers override it only to
     * transform data before saving.
     */
    @WorkerThread
    fun processResponse(response: ResultType): ResultType {
        return response
    }

    @WorkerThread fun saveCallResult(item: ResultType)

    @MainThread fun loadPersistent(): LiveData<ResultType>
}
