/*
 * Loads the agreement configurations from the rider configuration repository once, at
 * construction. Only agreements that have an ID and descriptions are kept as UI items. The view
 * model then answers questions about which of them are checked. Checks come in through
 * setItemChecked, and the query methods read the same list, so their answers reflect every check
 * made so far.
 */
package via.rider.model.viewModel.agreements

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import via.rider.frontend.entity.rider.configurations.AgreementDetails
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.repository.RiderConfigurationRepository

class AgreementsViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        val logger = ViaLogger.getLogger(AgreementsViewModel::class.java)
    }

    private val agreementsConfigurations = RiderConfigurationRepository.getInstance(application.applicationContext).agreementsConfigurations
    var agreementDetailsUiList: List<AgreementDetailsUiData> = ArrayList()
        private set

    /**
     * If the agreements list cannot be obtained, agreementDetailsUiList stays empty and
     * hasAgreements returns false.
     */
    init {
        ObjectUtils.resolveOrNull { agreementsConfigurations?.agreementsList }?.let {
            agreementDetailsUiList = buildUiList(it.toList())
        }
    }

    private fun buildUiList(agreementsDetailsList: List<AgreementDetails>): List<AgreementDetailsUiData> {

        return agreementsDetailsList.filter { agreement: AgreementDetails ->
            if (!agreement.id.isNullOrEmpty() && !agreement.agreementDescriptionList.isNullOrEmpty()) {
                return@filter true
            } else {
                logger.debug("Not adding agreement as ID is missing")
            }
            return@filter false

        }.map { agreement: AgreementDetails ->
            AgreementDetailsUiData(agreement)
        }
    }

    /**
     * An item with null details yields a null entry in the returned list.
     */
    fun getCheckedAgreementIds(): List<String?> {
        return agreementDetailsUiList.filter { it.isChecked }
            .map { it.agreementDetails?.id }
    }

    fun getError(): String? {
        return agreementsConfigurations?.error
    }

    /**
     * A null required flag counts as required; only an explicit false leaves an agreement out.
     */
    fun getUncheckedRequiredAgreements() = agreementDetailsUiList.filter {
        (it.agreementDetails?.required != false) && !it.isChecked
    }

    fun getUncheckedRequiredIdsString(): String {
        // IDs are joined with ", ", for example "a, b", and a null ID appears as "null".
        return getUncheckedRequiredAgreements().map{it.agreementDetails?.id}.joinToString()
    }

    fun hasAgreements(): Boolean = agreementDetailsUiList.isNotEmpty()

    fun setItemChecked(item: AgreementDetailsUiData, isChecked: Boolean) {
        item.isChecked = isChecked
    }

}
