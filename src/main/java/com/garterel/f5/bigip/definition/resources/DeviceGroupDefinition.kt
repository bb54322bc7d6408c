/*
 * Describes the BIG-IP device group resource as one ResourceDefinition of type device_group, read
 * through the companion's DEFINITION field. Its paging value is "false", while the other three
 * definitions here use "true". The metadata holds two request paths, and every metric sets
 * metric_tag to general_request except syncState, which points at extra_request. That is the same
 * /cloud/cm/device-group path the device definition uses for its own sync state. Metrics come in
 * three groups: the selfLink key, five string properties, and three string setting and state
 * values.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * The class has no members besides its companion object; it only scopes DEFINITION, which is read
 * as DeviceGroupDefinition.DEFINITION.
 */
class DeviceGroupDefinition {
    companion object {
        /**
         * Built once, when the companion object initializes, and shared through a val. syncState
         * here uses json_key syncState, matching its own key, while DeviceDefinition uses
         * memberSyncState with the same extra_request path. Of the properties, only fullPath has a
         * json_key, and only type carries normalize_string. All three values in the last group
         * carry normalize_string and UNITLESS units. autoSync and networkFailover are filed under
         * USER_CONFIGURATION, and only syncState is filed under STATUS.
         */
        val DEFINITION = ResourceDefinition(
            type = "device_group",
            description = "Device Group"
        )
            .withMetadata(
                mapOf(
                    "name_field" to "name",
                    "paging" to "false",
                    "general_request" to "/cm/device-group",
                    "extra_request" to "/cloud/cm/device-group"
                )
            ).withMetricDefinitions(
                //key
                MetricDefinition("selfLink", "Self Link")
                    .asKey()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Internal Link defining the Device Group object in BIG-IP")
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("metric_tag", "general_request")
            ).withMetricDefinitions(
                //properties
                MetricDefinition("fullPath", "Full Path")
                    .asProperty()
                    .asString()
                    .withDescription("BIG-IP System full path")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "fullPath"),
                MetricDefinition("kind", "Kind")
                    .asProperty()
                    .asString()
                    .withDescription("Kind of Group")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("name", "Name")
                    .asProperty()
                    .asString()
                    .withDescription("User defined Name")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("type", "Type")
                    .asProperty()
                    .asString()
                    .withDescription("Type of Group")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("description", "Description")
                    .asProperty()
                    .asString()
                    .withDescription("User defined Description")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
            ).withMetricDefinitions(
                MetricDefinition("autoSync", "Auto Sync")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Auto Sync Setting")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "autoSync"),
                MetricDefinition("networkFailover", "Network Failover")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Network Failover Type")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "networkFailover"),
                MetricDefinition("syncState", "Sync State")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Current Sync State")
                    .withCategory(ExUnoCategory.STATUS)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "extra_request")
                    .withMetadata("json_key", "syncState")
            )
    }
}
