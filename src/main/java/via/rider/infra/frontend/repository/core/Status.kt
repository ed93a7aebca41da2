package via.rider.infra.frontend.repository.core

/**
 * Status of a resource
 */
enum class Status {
    /**
     * A resource is in exactly one of these three states.
     */
    SUCCESS,
    ERROR,
    LOADING
}
