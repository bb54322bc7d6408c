/*
 * Describes the BIG-IP managed device resource as one ResourceDefinition of type device, read
 * through the companion's DEFINITION field. Its metadata holds two request paths under the keys
 * general_request and extra_request. A metric picks one of these by setting metric_tag to the key
 * name: syncState points at extra_request, and every other metric that sets metric_tag points at
 * general_request. Metrics are added in three groups: the selfLink string key, twelve string
 * properties, and three string values that are not marked asProperty.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * The class has no members besides its companion object and serves only to scope DEFINITION, so
 * callers need no instance to read it.
 */
class DeviceDefinition {
    /**
     * Kotlin companion members are reached through the class name, so the value is read as
     * DeviceDefinition.DEFINITION. It is created when the companion is first initialized.
     */
    companion object {
        /**
         * Built once and kept in a val, so all readers share it. name_field is hostname rather
         * than name, and the hostname property below uses json_key hostname, so the two should
         * change together. chassisId, hostname and shortName are the three properties marked
         * asExternalReferenceToParent. In the last group all three values carry UNITLESS units and
         * the normalize_string tag. failoverState and syncState go under STATUS, while selfDevice
         * goes under USER_CONFIGURATION. syncState is the one metric whose json_key differs from
         * its own key: it uses memberSyncState, and it is the only metric tied to the
         * extra_request path /cloud/cm/device-group.
         */
        val DEFINITION = ResourceDefinition(
            type = "device",
            description = "Device"
        )
            .withMetadata(
                mapOf(
                    "name_field" to "hostname",
                    "paging" to "true",
                    "general_request" to "/cm/device",
                    "extra_request" to "/cloud/cm/device-group"
                )
            ).withMetricDefinitions(
                //key
                MetricDefinition("selfLink", "Self Link")
                    .asKey()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Internal Link defining the Device object in BIG-IP")
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("metric_tag", "general_request")
            ).withMetricDefinitions(
                // properties
                MetricDefinition("chassisId", "Chassis ID")
                    .asProperty()
                    .asString()
                    .asExternalReferenceToParent()
                    .withDescription("Chassis ID")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "chassisId"),
                MetricDefinition("fullPath", "Full Path")
                    .asProperty()
                    .asString()
                    .withDescription("BIG-IP System full path of the device")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "fullPath"),
                MetricDefinition("kind", "Kind")
                    .asProperty()
                    .asString()
                    .withDescription("Kind of Device")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("name", "Name")
                    .asProperty()
                    .asString()
                    .withDescription("Name of the Device")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("edition", "Edition")
                    .asProperty()
                    .asString()
                    .withDescription("Edition type")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("hostname", "Host Name")
                    .asProperty()
                    .asString()
                    .asExternalReferenceToParent()
                    .withDescription("Hostname used for dns")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "hostname"),
                MetricDefinition("managementIp", "Management IP")
                    .asProperty()
                    .asString()
                    .withDescription("IP to access the Management Console")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "managementIp"),
                MetricDefinition("marketingName", "Marketing Name")
                    .asProperty()
                    .asString()
                    .withDescription("Marketing name defined for the device")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "marketingName"),
                MetricDefinition("platformId", "Platform ID")
                    .asProperty()
                    .asString()
                    .withDescription("Unique ID for the Type of Platform")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "platformId"),
                MetricDefinition("product", "Product")
                    .asProperty()
                    .asString()
                    .withDescription("Product Name of the device")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("shortName", "Short Name")
                    .asProperty()
                    .asString()
                    .asExternalReferenceToParent()
                    .withDescription("Short name of device")
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("json_key", "shortName"),
                MetricDefinition("version", "Version")
                    .asProperty()
                    .asString()
                    .withDescription("Version of the BIG-IP System device")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
            ).withMetricDefinitions(
                MetricDefinition("failoverState", "Failover State")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Failover state")
                    .withCategory(ExUnoCategory.STATUS)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "failoverState"),
                MetricDefinition("selfDevice", "Self Device")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Identifier of the Self Device")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "selfDevice"),
                MetricDefinition("syncState", "Sync State")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Synchronization state of the BIG-IP Device to the cluster")
                    .withCategory(ExUnoCategory.STATUS)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "extra_request")
                    .withMetadata("json_key", "memberSyncState")
            )
    }
}
