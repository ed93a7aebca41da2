/*
 * Reads the billing type from a held account response each time get() is called.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.payment.BillingType
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.utils.Supplier

internal class BillingTypeSupplier<T>(private val response: GetAccountResponse) : Supplier<BillingType> {

    override fun get(): BillingType {
        val riderAccount = response.riderAccount
        // Nothing is cached; each call walks riderAccount and accountBalance again.
        return riderAccount.accountBalance.billingType
    }
}
