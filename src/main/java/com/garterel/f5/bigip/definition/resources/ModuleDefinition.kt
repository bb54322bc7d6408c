/*
 * Describes the module resource as one ResourceDefinition whose metadata names two request paths,
 * /sys/provision and /sys/provision/stats, and sets paging to "false". Its property entries carry
 * metric_tag general_request, a value matching one of those metadata keys. The four
 * provisioned-resource figures are floats with units and carry no metric_tag. NAME serves both as
 * the name_field value and as a metric id, while KIND serves as a metric id.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * Only a holder for its companion; it has no instance members.
 */
class ModuleDefinition {
    /**
     * Initialised once on first use. The const values inside are inlined by the compiler into any
     * code that reads them, so dependent code must be rebuilt when they change.
     */
    companion object {
        /**
         * Metric id for the module's type; within this file it is used only by the Kind entry
         * below.
         */
        const val KIND = "kind"
        /**
         * Used twice: as the name_field value and as the id of the Name metric, so one edit
         * changes both together.
         */
        const val NAME = "name"
        /**
         * selfLink is the only entry marked asKey. The units show how the figures read: cpu is a
         * float in percent, so 50.0 reads as 50 percent. Disk, host_memory and memory are floats
         * in mebibytes, so 1024.0 reads as one gibibyte. Only the level entry among the properties
         * carries the normalize_string tag, and fullPath and level also set json_key equal to
         * their ids.
         */
        val DEFINITION = ResourceDefinition("module", "Module")
                .withMetadata(mapOf("name_field" to NAME,
                        "paging" to "false",
                        "general_request" to "/sys/provision",
                        "stats_request" to "/sys/provision/stats"))
                .withMetricDefinitions(
                        MetricDefinition("selfLink", "Self Link")
                                .asKey()
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Internal Link defining the Module object in BIG-IP")
                                .withCategory(ExUnoCategory.DETAILS)
                )
                .withMetricDefinitions(
                        MetricDefinition(KIND, "Kind")
                                .asProperty()
                                .asString()
                                .withDescription("The Type of Module")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("metric_tag", "general_request"),
                        MetricDefinition(NAME, "Name")
                                .asProperty()
                                .asString()
                                .withDescription("The Name of the Module")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("metric_tag", "general_request"),
                        MetricDefinition("fullPath", "Full Path")
                                .asProperty()
                                .asString()
                                .withDescription("The Full path of the Module on the BIG-IP System")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("metric_tag", "general_request")
                                .withMetadata("json_key","fullPath"),
                        MetricDefinition("level", "Provisioning Level")
                                .asProperty()
                                .asString()
                                .withDescription("The provisioning Level of the Module on the BIG-IP System")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withTag("normalize_string")
                                .withMetadata("metric_tag", "general_request")
                                .withMetadata("json_key", "level")
                )
                .withMetricDefinitions(
                        MetricDefinition("cpu", "CPU Provisioned")
                                .asFloat()
                                .withUnits(ExUnoUnit.PERCENT)
                                .withDescription("The amount of CPU provisioned for the module")
                                .withCategory(ExUnoCategory.CPU)
                                .withMetadata("json_key", "cpu"),
                        MetricDefinition("disk", "Disk Provisioned")
                                .asFloat()
                                .withUnits(ExUnoUnit.MEBIBYTES)
                                .withDescription("The amount of disk space provisioned for the module")
                                .withCategory(ExUnoCategory.DISK)
                                .withMetadata("json_key", "disk"),
                        MetricDefinition("host_memory", "Host Memory Provisioned")
                                .asFloat()
                                .withUnits(ExUnoUnit.MEBIBYTES)
                                .withDescription("The amount of Host memory provisioned for the module")
                                .withCategory(ExUnoCategory.MEMORY)
                                .withMetadata("json_key", "host_memory"),
                        MetricDefinition("memory", "Memory Provisioned")
                                .asFloat()
                                .withUnits(ExUnoUnit.MEBIBYTES)
                                .withDescription("The amount of Memory provisioned for the module")
                                .withCategory(ExUnoCategory.MEMORY)
                                .withMetadata("json_key", "memory")
                )
    }
}
