/*
 * Describes the BIG-IP application service resource as one ResourceDefinition of type application,
 * read through the companion's DEFINITION field. The metadata gives the field used as the resource
 * name, a paging flag and one request path under the key general_request. Every metric sets
 * metric_tag to that same key name, so all of them are tied to /sys/application/service. Metrics
 * are added in three withMetricDefinitions calls: one string key (selfLink), eight string
 * properties, and a status group that is called with no arguments.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * The class holds no state of its own and only scopes the companion object, so callers read
 * ApplicationDefinition.DEFINITION without creating an instance.
 */
class ApplicationDefinition {
    companion object {
        /**
         * Built once, when the companion object is initialized, and held in a val, so every reader
         * shares the same result of the chain. All metadata values are strings, paging included,
         * which is "true" rather than a boolean. Only fullPath, deviceGroup, pool,
         * templateModified and trafficGroup carry a json_key; selfLink, kind, template and name
         * carry only metric_tag. templateModified is the one metric here tagged normalize_string.
         * Renaming the general_request metadata key means changing the metric_tag value of all
         * nine metrics that point at it.
         */
        val DEFINITION = ResourceDefinition(
            type = "application",
            description = "Application"
        )
            .withMetadata(
                mapOf(
                    "name_field" to "name",
                    "paging" to "true",
                    "general_request" to "/sys/application/service"
                )
            ).withMetricDefinitions(
                //key
                MetricDefinition("selfLink", "Self Link")
                    .asKey()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("BIG-IP unique link and full path")
                    .withMetadata("metric_tag", "general_request")
                    .withCategory(ExUnoCategory.DETAILS)
            ).withMetricDefinitions(
                //properties
                MetricDefinition("fullPath", "Full Path")
                    .asProperty()
                    .asString()
                    .withDescription("BIG-IP defined unique full path")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "fullPath"),
                MetricDefinition("kind", "Kind")
                    .asProperty()
                    .asString()
                    .withDescription("BIG-IP defined type")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("template", "Template")
                    .asProperty()
                    .asString()
                    .withDescription("Template applied to Application including security and monitoring rules")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("name", "Name")
                    .asProperty()
                    .asString()
                    .withDescription("User defined name")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("deviceGroup", "Device Group")
                    .asProperty()
                    .asString()
                    .withDescription("Device group running Application Service")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "deviceGroup"),
                MetricDefinition("pool", "Pool to Use")
                    .asProperty()
                    .asString()
                    .withDescription("Server side pool load balancing requests")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "pool"),
                MetricDefinition("templateModified", "Template Modified")
                    .asProperty()
                    .asString()
                    .withDescription("Indicator of modifications made to out of the box template")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "templateModified"),
                MetricDefinition("trafficGroup", "Traffic Group")
                    .asProperty()
                    .asString()
                    .withDescription("Current traffic group service is applied to")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "trafficGroup")
            ).withMetricDefinitions(
                //status
            )
    }
}
