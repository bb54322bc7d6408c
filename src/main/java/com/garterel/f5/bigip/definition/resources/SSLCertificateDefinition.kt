/*
 * Builds the ssl-certificate resource description as one shared ResourceDefinition from a single
 * builder chain, in the same three-batch layout as the pool member definition: a key batch holding
 * selfLink, a batch of six asProperty string entries, and a final batch with one numeric entry.
 * Every entry is tagged general_request, and every entry except selfLink is placed in the
 * USER_CONFIGURATION category.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * The private constructor blocks instantiation from outside, leaving the class as a holder for
 * DEFINITION, which internal visibility keeps within its module.
 */
internal class SSLCertificateDefinition private constructor() {
    /**
     * DEFINITION is built once, when the companion is initialized, and the same object is handed
     * to every reader.
     */
    companion object {
        /**
         * The resource metadata stores the path /sys/file/ssl-cert under the general_request key,
         * the same string every entry uses as its metric_tag value, and stores paging as the
         * string true rather than a Boolean. expirationDate is the only numeric entry: it is
         * measured in DAYS and marked with calculation_tag time_until, while expirationString is
         * kept as a separate string property.
         */
        val DEFINITION = ResourceDefinition("ssl-certificate", "SSL Certificate")
                .withMetadata(mapOf("name_field" to "name",
                        "general_request" to "/sys/file/ssl-cert", "paging" to "true"))
        .withMetricDefinitions(
                MetricDefinition("selfLink", "Self Link")
                        .asKey().asString().withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Internal Link defining the SSL Certificate object in BIG-IP")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("metric_tag", "general_request")
        )
        .withMetricDefinitions(
                MetricDefinition("expirationString", "Expiration Date").asProperty().asString()
                        .withDescription("Expiration date of the Certificate")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION)
                        .withMetadata("metric_tag", "general_request")
                        .withMetadata("json_key", "expirationString"),
                MetricDefinition("keyType", "Key Type").asProperty().asString()
                        .withDescription("Certificate Key Type")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION)
                        .withMetadata("metric_tag", "general_request")
                        .withMetadata("json_key", "keyType"),
                MetricDefinition("createdBy", "Created By").asProperty().asString()
                        .withDescription("User who created the Certificate")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION)
                        .withMetadata("metric_tag", "general_request")
                        .withMetadata("json_key", "createdBy"),
                MetricDefinition("issuer", "Issuer").asProperty().asString()
                        .withDescription("Certificate Issuer")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION)
                        .withMetadata("metric_tag", "general_request"),
                MetricDefinition("kind", "Kind").asProperty().asString()
                        .withDescription("Type of Certificate")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION)
                        .withMetadata("metric_tag", "general_request"),
                MetricDefinition("name", "Name").asProperty().asString()
                        .withDescription("Certificate Name")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION)
                        .withMetadata("metric_tag", "general_request")
        )
        .withMetricDefinitions(
                MetricDefinition("expirationDate", "Time Until Expiration").asFloat().withUnits(ExUnoUnit.DAYS)
                        .withDescription("Time until Certificate will expire")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION)
                        .withMetadata("metric_tag", "general_request")
                        .withMetadata("calculation_tag", "time_until")
                        .withMetadata("json_key", "expirationDate")
        )
    }
}
