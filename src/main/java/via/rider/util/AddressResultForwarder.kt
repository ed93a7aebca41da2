package via.rider.util

import io.reactivex.SingleEmitter
import via.rider.model.AddressEntity
import via.rider.util.address.finder.AddressResult
import via.rider.util.address.finder.base.AddressResultCallback

/**
 * Forwards a finder result into a Single emitter. A result without an address emits nothing, so
 * the Single neither succeeds nor fails from this path.
 */
internal class AddressResultForwarder(private val emitter: SingleEmitter<AddressEntity>) : AddressResultCallback {
    override fun onResult(result: AddressResult) {
        val address = result.address
        if (address != null) {
            emitter.onSuccess(address)
        }
    }
}
