/*
 * Describes a concessions list impression; construction copies four nullable strings under fixed
 * keys, so a null argument is still put into the temporary map as a key with a null value.
 */
package via.rider.analytics.logs.concessions

import via.rider.tracking.BaseAnalyticsLog

class ConcessionListImpressionAnalyticsLog(source: String?, status: String?, concessionListOn: String?, concessionListOff: String?) : BaseAnalyticsLog() {
    override fun getName(): String = "concessions_list_impression"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("source", source)
                put("status", status)
                put("concessions_list_on", concessionListOn)
                put("concessions_list_off", concessionListOff)
            }
        })
    }
}
