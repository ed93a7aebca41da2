package via.rider.util

import io.reactivex.SingleEmitter
import via.rider.exception.GeocodeException
import via.rider.model.AddressEntity
import via.rider.util.address.finder.AddressResult
import via.rider.util.address.finder.base.AddressResultCallback

/**
 * Forwards a finder result into a Single emitter. A result without an address fails the Single
 * with a GeocodeException.
 */
internal class AddressResultForwarder(private val emitter: SingleEmitter<AddressEntity>) : AddressResultCallback {
    override fun onResult(result: AddressResult) {
        val address = result.address
        if (address != null) {
            emitter.onSuccess(address)
        } else {
            emitter.tryOnError(GeocodeException("The finder's result has no address", null))
        }
    }
}
