package via.rider.infra.frontend.repository.core

/**
 * A generic class that holds a value with its loading status.
 */
data class Resource<T>(val status: Status, val data: T?, val error: Exception?) {

    companion object {
        fun <T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        /**
         * Unlike loading, an error keeps the data passed in, so a caller can still show it beside
         * the failure.
         */
        fun <T> error(err: Exception, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, err);
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }
    }
}
