/*
 * Builds, as static data, the description of a load-balancer system resource: one key, four string
 * properties and thirteen numeric CPU and memory metrics. The resource metadata pairs four request
 * keys with REST paths. Every metric except hostPort carries a metric_tag that names one of those
 * keys, and most also carry a json_key naming the field to read, so the keys on both sides must
 * stay spelled alike. Nothing here fetches or parses; the whole definition is assembled once by
 * chained builder calls and then read through DEFINITION.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * Has no members or state of its own outside the companion object, so there is nothing to gain
 * from creating an instance. Kotlin callers read SystemDefinition.DEFINITION, while Java callers,
 * lacking a JvmField or JvmStatic annotation, go through
 * SystemDefinition.Companion.getDEFINITION(). Any new resource field belongs inside the companion,
 * next to DEFINITION, so it shares the same one-time initialization.
 */
class SystemDefinition {

    /**
     * The companion object is initialized once, on first access, and the builder chain for
     * DEFINITION runs at that moment. If any builder call threw while running, the failure would
     * surface on the JVM as an initialization error at the first read of DEFINITION rather than at
     * startup. Later reads return the same already-built ResourceDefinition instance, so every
     * caller sees identical metadata and metric lists.
     */
    companion object {

        /**
         * Three withMetricDefinitions calls group the metrics: the hostPort key, which is also the
         * parent reference; the properties, where chassisSerialNumber is the external identifier;
         * and the numeric values. In the metadata, keys ending in _request hold paths, while
         * paging holds the string "false" rather than a Boolean. Trace cpuAvgIdle: its metric_tag,
         * cpu_info_request, pairs above with /sys/cpu, and its json_key, fiveMinAvgIdle, differs
         * from its id. Host_info_request metrics such as memoryUsed instead reuse their id as
         * json_key. Renaming a request key here only keeps working if every metric_tag that names
         * it is renamed too.
         */
        val DEFINITION: ResourceDefinition = ResourceDefinition("big_ip_system", "System")
                    .withMetadata(mapOf("name_field" to "name",
                            "device_request" to "/cm/device",
                            "licensing_request" to "/cloud/net/system-information",
                            "host_info_request" to "/cloud/sys/host-info-stat",
                            "cpu_info_request" to "/sys/cpu",
                            "paging" to "false"))
                    .withMetricDefinitions(
                            MetricDefinition<String>("hostPort", "Host and Port")
                                    .asKey()
                                    .asString()
                                    .asExternalReferenceToParent()
                                    .withUnits(ExUnoUnit.UNITLESS)
                                    .withDescription("Host and Port combination we are using to connect to this BIG-IP System")
                                    .withCategory(ExUnoCategory.DETAILS)
                                    .withMetadata("json_key", "hostPort"))

                    .withMetricDefinitions(
                            MetricDefinition<String>("chassisSerialNumber", "Chassis Serial Number")
                                    .asProperty()
                                    .asString()
                                    .asExternalIdentifier()
                                    .withDescription("Chassis Serial Number for the current device")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                                    .withMetadata("metric_tag", "licensing_request")
                                    .withMetadata("json_key", "chassisSerialNumber"),
                            MetricDefinition<String>("platform", "Platform")
                                    .asProperty()
                                    .asString()
                                    .withDescription("Platform of the current device")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                                    .withMetadata("metric_tag", "licensing_request"),
                            MetricDefinition<String>("product", "Product")
                                    .asProperty()
                                    .asString()
                                    .withDescription("Product Name for the current device")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                                    .withMetadata("metric_tag", "licensing_request"),
                            MetricDefinition<String>("name", "Device Name")
                                    .asProperty()
                                    .asString()
                                    .withDescription("Name of the current device")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                                    .withMetadata("metric_tag", "device_request")
                                    .withMetadata("json_key", "name"))

                    .withMetricDefinitions(
                            MetricDefinition<Long>("idle", "CPU Idle Ticks")
                                    .asCounter()
                                    .withDescription("Amount of CPU ticks that the CPU was idle")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PER_SECOND)
                                    .withMetadata("metric_tag", "host_info_request")
                                    .withMetadata("json_key", "idle"),
                            MetricDefinition<Float>("memoryUsed", "Memory Used")
                                    .asFloat()
                                    .withDescription("Current Memory being used on the current device")
                                    .withCategory(ExUnoCategory.MEMORY)
                                    .withUnits(ExUnoUnit.MEBIBYTES)
                                    .withMetadata("metric_tag", "host_info_request")
                                    .withMetadata("json_key", "memoryUsed"),
                            MetricDefinition<Long>("system", "CPU Usage Ticks: System")
                                    .asCounter()
                                    .withDescription("Amount of CPU ticks used by the kernel processes")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PER_SECOND)
                                    .withMetadata("metric_tag", "host_info_request")
                                    .withMetadata("json_key", "system"),
                            MetricDefinition<Float>("memoryTotal", "Memory Total")
                                    .asFloat()
                                    .withDescription("Total amount of Memory available on the current device")
                                    .withCategory(ExUnoCategory.MEMORY)
                                    .withUnits(ExUnoUnit.MEBIBYTES)
                                    .withMetadata("metric_tag", "host_info_request")
                                    .withMetadata("json_key", "memoryTotal"),
                            MetricDefinition<Long>("user", "CPU Usage Ticks: User")
                                    .asCounter()
                                    .withDescription("Amount of CPU ticks used by user processes")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PER_SECOND)
                                    .withMetadata("metric_tag", "host_info_request")
                                    .withMetadata("json_key", "user"),
                            MetricDefinition<Float>("cpuAvgIdle", "Average CPU Idle Utilization")
                                    .asFloat()
                                    .withDescription("Average percentage of time the CPU is idle")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PERCENT)
                                    .withMetadata(mapOf("metric_tag" to "cpu_info_request", "json_key" to "fiveMinAvgIdle")),
                            MetricDefinition<Float>("cpuAvgSystem", "Average CPU System Utilization")
                                    .asFloat()
                                    .withDescription("Average percentage of time the CPU is used by the kernel")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PERCENT)
                                    .withMetadata(mapOf("metric_tag" to "cpu_info_request", "json_key" to "fiveMinAvgSystem")),
                            MetricDefinition<Float>("cpuAvgUser", "Average CPU User Utilization")
                                    .asFloat()
                                    .withDescription("Average percentage of time the CPU is used by user processes")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PERCENT)
                                    .withMetadata(mapOf("metric_tag" to "cpu_info_request", "json_key" to "fiveMinAvgUser")),
                            MetricDefinition<Float>("cpuAvgIoWait", "Average CPU IO Wait Utilization")
                                    .asFloat()
                                    .withDescription("Average percentage of time the CPU is waiting on IO")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PERCENT)
                                    .withMetadata(mapOf("metric_tag" to "cpu_info_request", "json_key" to "fiveMinAvgIowait")),
                            MetricDefinition<Float>("cpuAvgIrq", "Average CPU Interrupt Request Utilization")
                                    .asFloat()
                                    .withDescription("Average percentage of time the CPU is handling interrupt requests")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PERCENT)
                                    .withMetadata(mapOf("metric_tag" to "cpu_info_request", "json_key" to "fiveMinAvgIrq")),
                            MetricDefinition<Float>("cpuAvgNiced", "Average CPU Nice Level Utilization")
                                    .asFloat()
                                    .withDescription("Average percentage of time the CPU is handling nice level processes")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PERCENT)
                                    .withMetadata(mapOf("metric_tag" to "cpu_info_request", "json_key" to "fiveMinAvgNiced")),
                            MetricDefinition<Float>("cpuAvgSoftIrq", "Average CPU Soft Interrupt Request Utilization")
                                    .asFloat()
                                    .withDescription("Average percentage of time the CPU is handling soft interrupt requests")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PERCENT)
                                    .withMetadata(mapOf("metric_tag" to "cpu_info_request", "json_key" to "fiveMinAvgSoftirq")),
                            MetricDefinition<Float>("cpuAvgStolen", "Average CPU Stolen Utilization")
                                    .asFloat()
                                    .withDescription("Average percentage of time the CPU is handling reclaimed cycles by the hypervisor")
                                    .withCategory(ExUnoCategory.CPU)
                                    .withUnits(ExUnoUnit.PERCENT)
                                    .withMetadata(mapOf("metric_tag" to "cpu_info_request", "json_key" to "fiveMinAvgStolen")))
    }
}
