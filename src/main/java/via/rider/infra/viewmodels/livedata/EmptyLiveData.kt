package via.rider.infra.viewmodels.livedata

import androidx.lifecycle.LiveData

/**
 * A LiveData that never has a value.
 */
class EmptyLiveData<T : Any?> private constructor() : LiveData<T>() {

    companion object {
        @JvmStatic
        fun <T> create(): LiveData<T> {
            // Each call builds a new instance; nothing here ever sets a value.
            return EmptyLiveData()
        }
    }
}
