/*
 * Holds optional JSON enrichment fields, null by default, so it can be created empty.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class ChatConfigurationMetadata(
    @param:JsonProperty("enrichment_fields") val enrichmentFields: EnrichmentFields? = null,
)
