/*
 * Describes the BIG-IP logical disk resource as one ResourceDefinition of type disk, read through
 * the companion's DEFINITION field. Every metric sets metric_tag to general_request, so all of
 * them are tied to the single path /sys/disk/logical-disk. paging is "true". Metrics come in three
 * groups: the selfLink string key, four string properties, and four numeric space measurements
 * filed under the DISK category.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * The class has no members besides its companion object and only scopes DEFINITION, which callers
 * read as DiskDefinition.DEFINITION without an instance.
 */
class DiskDefinition {
    companion object {
        /**
         * Built once, at companion initialization, and shared through a val. The last group uses
         * asFloat with MEBIBYTES units, so a size value of 1024 stands for 1024 MiB, which is 1
         * GiB; values that are not whole numbers still fit the float type. vgFree, vgInUse and
         * vgReserved carry a json_key, while size does not. Among the properties, mode is the only
         * one tagged normalize_string, and only fullPath has a json_key. The key metric is the
         * only one given UNITLESS units.
         */
        val DEFINITION = ResourceDefinition(
            type = "disk",
            description = "Disk"
        )
            .withMetadata(
                mapOf(
                    "name_field" to "name",
                    "general_request" to "/sys/disk/logical-disk",
                    "paging" to "true"
                )
            ).withMetricDefinitions(
                //key
                MetricDefinition("selfLink", "Self Link")
                    .asKey()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withDescription("Internal Link defining the Disk object in BIG-IP")
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("metric_tag", "general_request")
            ).withMetricDefinitions(
                //properties
                MetricDefinition("fullPath", "Full Path")
                    .asProperty()
                    .asString()
                    .withDescription("BIG-IP System path for the disk")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "fullPath"),
                MetricDefinition("kind", "Kind")
                    .asProperty()
                    .asString()
                    .withDescription("Type of Disk")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("mode", "Mode")
                    .asProperty()
                    .asString()
                    .withDescription("Current Usage mode of the disk")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withTag("normalize_string")
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("name", "Name")
                    .asProperty()
                    .asString()
                    .withDescription("Name of the Disk")
                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                    .withMetadata("metric_tag", "general_request")
            ).withMetricDefinitions(
                //metrics
                MetricDefinition("vgFree", "Free Space")
                    .asFloat()
                    .withUnits(ExUnoUnit.MEBIBYTES)
                    .withDescription("Free space for the active disk")
                    .withCategory(ExUnoCategory.DISK)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "vgFree"),
                MetricDefinition("size", "Size")
                    .asFloat()
                    .withUnits(ExUnoUnit.MEBIBYTES)
                    .withDescription("Size of the Disk")
                    .withCategory(ExUnoCategory.DISK)
                    .withMetadata("metric_tag", "general_request"),
                MetricDefinition("vgInUse", "Space In-Use")
                    .asFloat()
                    .withUnits(ExUnoUnit.MEBIBYTES)
                    .withDescription("Used space for the active disk")
                    .withCategory(ExUnoCategory.DISK)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "vgInUse"),
                MetricDefinition("vgReserved", "Space Reserved")
                    .asFloat()
                    .withUnits(ExUnoUnit.MEBIBYTES)
                    .withDescription("Reserved space for the active disk")
                    .withCategory(ExUnoCategory.DISK)
                    .withMetadata("metric_tag", "general_request")
                    .withMetadata("json_key", "vgReserved")
            )
    }
}
