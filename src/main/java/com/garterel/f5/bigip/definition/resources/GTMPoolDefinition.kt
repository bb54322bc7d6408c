/*
 * Declares, as one static value, how a BIG-IP GTM pool resource is collected and described: where
 * its records and statistics come from, which field names a pool, and which fields become metrics.
 * Metric definitions are added in three batches. The first holds the key metric tagged to the
 * general requests. The second holds the bulk of the properties, including those tagged to the
 * stats requests. The third holds two status strings that, unlike the rest, are not marked as
 * properties. Every metric carries a unit and a category.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * Holds no instance state; it serves only as the owner of the companion value below, so callers
 * reach the pool definition through the class name rather than by constructing it.
 */
class GTMPoolDefinition {
    /**
     * Kotlin initialises a companion object once, on first access to the class, so the builder
     * chain below runs a single time and every reader shares that one ResourceDefinition.
     */
    companion object {
        val DEFINITION: ResourceDefinition =
            ResourceDefinition("gtm_pool", "GTM Pool")
                .withMetadata(mapOf(
                    "name_field" to "name",
                    "paging" to "true",
                    "general_request" to "/gtm/pool/a, /gtm/pool/aaaa, /gtm/pool/cname, /gtm/pool/mx, /gtm/pool/naptr, /gtm/pool/srv",
                    "stats_request" to "/gtm/pool/a/stats, /gtm/pool/aaaa/stats, /gtm/pool/cname/stats, /gtm/pool/mx/stats, /gtm/pool/naptr/stats, /gtm/pool/srv/stats"
                ))
                .withMetricDefinitions(
                    MetricDefinition("selfLink", "Self Link").asKey().asString()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("The endpoint => the resource.")
                        .withCategory(ExUnoCategory.DETAILS)
                        .withMetadata("metric_tag", "general_request")
                )
                .withMetricDefinitions(
                    MetricDefinition("alternateMode", "Alternate Mode").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies the load balancing mode that the system uses to load balance name resolution requests among the members of this pool, if the preferred method is unsuccessful in picking a pool. Note that you can set the preferred method using the command sequence / gtm create pool [name] mode [name].")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION).withMetadata("json_key", "alternateMode"),
                    MetricDefinition("appService", "Application Service").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("The application service that the object belongs to.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "appService"),
                    MetricDefinition("description", "Description").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("User defined description.")
                        .withCategory(ExUnoCategory.DETAILS),
                    MetricDefinition("disabled", "Load Balancing Disabled").asBoolean().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies that this pool is not available for load balancing.")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION).withMetadata("json_key", "disabled"),
                    MetricDefinition("dynamicRatio", "Dynamic Ratio").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Enables or disables a dynamic ratio load balancing algorithm for this pool. This option is applicable only when you also configure the mode option for the pool with one of these dynamic load balancing modes: completion-rate, fewest-hops, kilobytes-per-second, least-connections, lowest-round-trip-times, quality-of-service, virtual-server-capacity, or virtual-server-score. When this option is disabled (the default} the system uses only the server or virtual server with the best metrics, or highest quality of service (QOS) score, for load balancing. When dynamic-ratio is enabled, the system treats QOS scores as ratios, and it uses each server or virtual server in proportion to the ratio determined by the QOS calculation.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "dynamicRatio"),
                    MetricDefinition("enabled", "Load Balancing Enabled").asBoolean().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies that this pool is available for load balancing.")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION).withMetadata("json_key", "enabled"),
                    MetricDefinition("fallbackIp", "Fallback IP").asString().asProperty().asExternalReferenceToParent()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies the IP V6 address of the server to which the system directs requests in the event that the load balancing methods configured for this pool fail => return a valid virtual server.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "fallbackIp"),
                    MetricDefinition("fallbackMode", "Fallback Mode").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies the load balancing mode that the system uses to load balance name resolution requests among the members of this pool, if the preferred and alternate modes are unsuccessful in picking a pool. Note that you can set the preferred mode using the command sequence / gtm create pool [name] mode [option], and the alternate-mode option using the command sequence: / gtm create pool [name] alternate-mode [option].")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "fallbackMode"),
                    MetricDefinition("limitMaxBps", "Limit Maximum Data").asInteger().asProperty()
                        .withUnits(ExUnoUnit.BITS_PER_SECOND)
                        .withDescription("Specifies the maximum allowable data throughput rate, in bits per second, for the virtual servers in the pool. If the network traffic volume exceeds this value, the system marks the pool as unavailable.")
                        .withCategory(ExUnoCategory.NETWORK).withMetadata("json_key", "limitMaxBps"),
                    MetricDefinition("limitMaxBpsStatus", "Limit Maximum Data Status").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Enables or disables the limit-max-bps option for this pool. The default value is disabled.")
                        .withCategory(ExUnoCategory.NETWORK).withTag("normalize_string").withMetadata("json_key", "limitMaxBpsStatus"),
                    MetricDefinition("limitMaxConnections", "Limit Maximum Connections").asInteger().asProperty()
                        .withUnits(ExUnoUnit.CONNECTIONS)
                        .withDescription("Specifies the number of current connections allowed for the virtual servers in the pool. If the current connections exceed this value, the system marks the pool as unavailable.")
                        .withCategory(ExUnoCategory.NETWORK).withMetadata("json_key", "limitMaxConnections"),
                    MetricDefinition("limitMaxConnectionsStatus", "Limit Maximum Connections Status").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Enables or disables the limit-max-connections option for this pool. The default value is disabled.")
                        .withCategory(ExUnoCategory.NETWORK).withTag("normalize_string").withMetadata("json_key", "limitMaxConnectionsStatus"),
                    MetricDefinition("limitMaxPps", "Limit Maximum Packets").asInteger().asProperty()
                        .withUnits(ExUnoUnit.PACKETS_PER_SECOND)
                        .withDescription("Specifies the maximum allowable data transfer rate, in packets per second, for the virtual servers in the pool. If the network traffic volume exceeds this value, the system marks the pool as unavailable.")
                        .withCategory(ExUnoCategory.NETWORK).withMetadata("json_key", "limitMaxPps"),
                    MetricDefinition("limitMaxPpsStatus", "Limit Maximum Packets Status").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Enables or disables the limit-maximum-pps option for this pool. The default value is disabled.")
                        .withCategory(ExUnoCategory.NETWORK).withTag("normalize_string").withMetadata("json_key", "limitMaxPpsStatus"),
                    MetricDefinition("loadBalancingMode", "Load Balancing Mode").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies the preferred load balancing mode that the system uses to load balance name resolution requests among the members of this pool.")
                        .withCategory(ExUnoCategory.DETAILS).withTag("normalize_string").withMetadata("json_key", "loadBalancingMode"),
                    MetricDefinition("manualResume", "Manual Resume").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Enables or disables manual-resume for this pool. If you leave this option disabled (the default} then a member of this pool automatically becomes available for load balancing when its status changes from down => up. When manual-resume is enabled, if the status of a member of this pool changes from up to down, the pool member remains disabled indefinitely until you manually re-enable it.")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION).withTag("normalize_string").withMetadata("json_key", "manualResume"),
                    MetricDefinition("maxAnswersReturned", "Maximum Answers Returned").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies the maximum number of available pool members added to a DNS response.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "maxAnswersReturned"),
                    MetricDefinition("monitor", "Monitor").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies the health monitors that the system uses to determine whether it can use this pool for load balancing.")
                        .withCategory(ExUnoCategory.DETAILS),
                    MetricDefinition("tmPartition", "Partition").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies the partition within which this object resides.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "tmPartition"),
                    MetricDefinition("qosHitRatio", "QOS Hit Ratio").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Hit Ratio performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosHitRatio"),
                    MetricDefinition("qosHops", "QOS Hops").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Hops performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosHops"),
                    MetricDefinition("qosKilobytesSecond", "QOS Throughput Weight").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Kilobytes per Second performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosKilobytesSecond"),
                    MetricDefinition("qosLcs", "QOS Link Capacity").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Link Capacity performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosLcs"),
                    MetricDefinition("qosPacketRate", "QOS Packet Rate").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Packet Rate performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosPacketRate"),
                    MetricDefinition("qosRtt", "QOS Round Trip Time").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Round Trip Time performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosRtt"),
                    MetricDefinition("qosTopology", "QOS Topology").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Topology performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosTopology"),
                    MetricDefinition("qosVsCapacity", "QOS Virtual Server Capacity").asInteger()
                        .asProperty().withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Virtual Server performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosVsCapacity"),
                    MetricDefinition("qosVsScore", "QOS Virtual Server Score").asInteger()
                        .asProperty().withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Assigns a weight to the Virtual Server Score performance factor for the Quality of Service dynamic load balancing mode. to use this option, you must set the load-balancing-mode option to quality-of-service.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "qosVsScore"),
                    MetricDefinition("ttl", "Time to Live").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies the number of seconds that the IP address, once found, is valid. Once the time-to-live (TTL) expires, the client has to request the IP address resolution again. The valid values are 0 through 4294967295; the default value is 30.")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata("json_key", "ttl"),
                    MetricDefinition("type", "Type").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("The Type of the Gtm Pool")
                        .withCategory(ExUnoCategory.DETAILS),
                    MetricDefinition("verifyMemberAvailability", "Verify Member Availability").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Specifies that the system verifies the availability of the members before sending a connection to those resources. The default value is enabled.")
                        .withCategory(ExUnoCategory.DETAILS).withTag("normalize_string").withMetadata("json_key", "verifyMemberAvailability"),
                    MetricDefinition("metadata", "Metadata").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("User defined generic data for the pool. It is a name and value pair.")
                        .withCategory(ExUnoCategory.USER_CONFIGURATION),
                    MetricDefinition("poolType", "Pool Type").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withDescription("Type of Pool")
                        .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description")).withMetadata("json_key", "poolType"),
                    MetricDefinition("alternate", "Alternate").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request")),
                    MetricDefinition("dropped", "Dropped").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request")),
                    MetricDefinition("fallback", "Fallback").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request")),
                    MetricDefinition("name", "Name").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.DETAILS),
                    MetricDefinition("status.statusReason", "Status Reason").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.STATUS).withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description")).withMetadata("json_key", "status.statusReason"),
                    MetricDefinition("tmName", "tmName").asString().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description")).withMetadata("json_key", "tmName"),
                    MetricDefinition("preferred", "Preferred").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request")),
                    MetricDefinition("returnFromDns", "Return From DNS").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request")).withMetadata("json_key", "returnFromDns"),
                    MetricDefinition("returnToDns", "Return To DNS").asInteger().asProperty()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request")).withMetadata("json_key", "returnToDns")
                ).withMetricDefinitions(
                    MetricDefinition("status.availabilityState", "Availability State").asString()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.STATUS).withTag("normalize_string").withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description")).withMetadata("json_key", "status.availabilityState"),
                    MetricDefinition("status.enabledState", "Enabled State").asString()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .withCategory(ExUnoCategory.STATUS).withTag("normalize_string").withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description")).withMetadata("json_key", "status.enabledState")
                )
    }
}
