/*
 * Describes the GTM pool member resource as one ResourceDefinition, built once through chained
 * with-calls and exposed from a companion object. The chain adds three groups of MetricDefinition
 * entries in order: the selfLink key, a large group marked asProperty, and two status readings
 * that are not marked as properties. Each entry pairs an id with a display label. It then states a
 * value type, optional units and a category, and may add the normalize_string tag or metadata such
 * as json_key, metric_tag and accessor. Nothing in this class reads the definition; other code
 * consumes it as data.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * Holds no instance state and serves only as a namespace for its companion, so callers read
 * GTMPoolMemberDefinition.DEFINITION instead of creating an object. An instance can be created,
 * but the companion's members cannot be reached through it.
 */
class GTMPoolMemberDefinition {
    companion object {
        /**
         * Each entry's first argument is its id and the second its display label. The
         * resource-level name_field value "name" matches the id of the Name entry, so keep the two
         * in step. Many entries set json_key equal to their own id, including dotted ids such as
         * status.availabilityState, while entries such as description, monitor and ratio set no
         * json_key. Entries tagged metric_tag stats_request call the map form of withMetadata
         * before the key-value form. Rate limits are integers with units, so a limitMaxBps of
         * 1000000 reads as one million bits per second.
         */
        val DEFINITION = ResourceDefinition("gtm_pool_member", "GTM Pool Member")
                .withMetadata(mapOf("name_field" to "name"))
                .withMetricDefinitions(
                        MetricDefinition("selfLink", "Self Link")
                                .asKey()
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Internal Link defining the Pool Member object in BIG-IP")
                                .withCategory(ExUnoCategory.DETAILS)
                )
                .withMetricDefinitions(
                        MetricDefinition("appService", "Application Service")
                                .asProperty()
                                .asString()
                                .withDescription("The application service that the object belongs to.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "appService"),
                        MetricDefinition("description", "Description")
                                .asProperty()
                                .asString()
                                .withDescription("User defined description.")
                                .withCategory(ExUnoCategory.DETAILS),
                        MetricDefinition("disabled", "Load Balancing Disabled")
                                .asProperty()
                                .asBoolean()
                                .withDescription("Specifies that this pool member is not available for load balancing")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "disabled"),
                        MetricDefinition("enabled", "Load Balancing Enabled")
                                .asProperty()
                                .asBoolean()
                                .withDescription("Specifies that this pool member is available for load balancing.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "enabled"),
                        MetricDefinition("limitMaxBps", "Limit Maximum Data")
                                .asProperty()
                                .asInteger()
                                .withUnits(ExUnoUnit.BITS_PER_SECOND)
                                .withDescription("Specifies the maximum allowable data throughput rate, in bits per second, for the pool member. If the network traffic volume exceeds this value, the system marks the pool member as unavailable.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "limitMaxBps"),
                        MetricDefinition("limitMaxBpsStatus", "Limit Maximum Data Status")
                                .asProperty()
                                .asString()
                                .withDescription("Enables or disables the limit-max-bps option for this pool member. The default value is disabled.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withTag("normalize_string")
                                .withMetadata("json_key", "limitMaxBpsStatus"),
                        MetricDefinition("limitMaxConnections", "Limit Maximum Connections")
                                .asInteger()
                                .asProperty()
                                .withUnits(ExUnoUnit.CONNECTIONS)
                                .withDescription("Specifies the number of current connections allowed for this pool member. If the current connections exceed this value, the system marks this pool member as unavailable.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "limitMaxConnections"),
                        MetricDefinition("limitMaxConnectionsStatus", "Limit Maximum Connections Status")
                                .asProperty()
                                .asString()
                                .withDescription("Enables or disables the limit-max-connection option for this pool member. The default value is disabled.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withTag("normalize_string")
                                .withMetadata("json_key", "limitMaxConnectionsStatus"),
                        MetricDefinition("limitMaxPps", "Limit Maximum Packets")
                                .asProperty()
                                .asInteger()
                                .withUnits(ExUnoUnit.PACKETS_PER_SECOND)
                                .withDescription("Specifies the maximum allowable data transfer rate, in packets per second, for this pool member. If the network traffic volume exceeds this value, the system marks this pool member as unavailable.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "limitMaxPps"),
                        MetricDefinition("limitMaxPpsStatus", "Limit Maximum Packets Status")
                                .asProperty()
                                .asString()
                                .withDescription("Enables or disables the limit-max-pps option for this pool member. The default value is disabled.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withTag("normalize_string")
                                .withMetadata("json_key", "limitMaxPpsStatus"),
                        MetricDefinition("memberOrder", "Member Order")
                                .asProperty()
                                .asInteger()
                                .withDescription("Specifies the order number of the pool member. The system uses this number with load balancing methods that involve prioritizing pool members, such as the Ratio load balancing method.")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "memberOrder"),
                        MetricDefinition("monitor", "Monitor")
                                .asProperty()
                                .asString()
                                .withDescription("Enables or disables the monitor assigned to this pool member.")
                                .withCategory(ExUnoCategory.DETAILS),
                        MetricDefinition("ratio", "Ratio")
                                .asProperty()
                                .asInteger()
                                .withDescription("Specifies the weight of the pool member for load balancing purposes.")
                                .withCategory(ExUnoCategory.DETAILS),
                        MetricDefinition("type", "Type")
                                .asProperty()
                                .asString()
                                .withDescription("The Type of the Gtm Pool Member.")
                                .withCategory(ExUnoCategory.DETAILS),
                        MetricDefinition("dependsOn", "Depends On")
                                .asProperty()
                                .asString()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "dependsOn"),
                        MetricDefinition("staticTarget", "Static Target")
                                .asString()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withDescription("Specifies whether this member points to a wide IP or is a static dname")
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata("json_key", "staticTarget"),
                        MetricDefinition("flags", "Flags")
                                .asString()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withDescription("Specifies the resource record flags. Valid values are \"a\" or \"s\".")
                                .withUnits(ExUnoUnit.UNITLESS),
                        MetricDefinition("order", "Order")
                                .asInteger()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withDescription("Specifies the resource record order")
                                .withUnits(ExUnoUnit.UNITLESS),
                        MetricDefinition("preference", "Preference")
                                .asInteger()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withDescription("Specifies the resource record preference")
                                .withUnits(ExUnoUnit.UNITLESS),
                        MetricDefinition("service", "Service")
                                .asString()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withDescription("Specifies the resource record service")
                                .withUnits(ExUnoUnit.UNITLESS),
                        MetricDefinition("priority", "Priority")
                                .asInteger()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withDescription("Specifies the resource record priority")
                                .withUnits(ExUnoUnit.UNITLESS),
                        MetricDefinition("port", "Port")
                                .asInteger()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withDescription("Specifies the resource record port number")
                                .withUnits(ExUnoUnit.UNITLESS),
                        MetricDefinition("weight", "Weight")
                                .asInteger()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withDescription("Specifies the resource record weight")
                                .withUnits(ExUnoUnit.UNITLESS),
                        MetricDefinition("name", "Name")
                                .asString()
                                .asProperty()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withCategory(ExUnoCategory.DETAILS),
                        MetricDefinition("status.statusReason", "Status Reason")
                                .asString()
                                .asProperty()
                                .withCategory(ExUnoCategory.STATUS)
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "status.statusReason"),
                        MetricDefinition("vsName", "Virtual Server Name")
                                .asString()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "vsName"),
                        MetricDefinition("serverName", "Server Name")
                                .asString()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "serverName"),
                        MetricDefinition("poolType", "Pool Type")
                                .asString()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "poolType"),
                        MetricDefinition("poolName", "Pool Name")
                                .asString()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "poolName"),
                        MetricDefinition("alternate", "Alternate")
                                .asInteger()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata(mapOf("metric_tag" to "stats_request")),
                        MetricDefinition("fallback", "Fallback")
                                .asInteger()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata(mapOf("metric_tag" to "stats_request")),
                        MetricDefinition("preferred", "Preferred")
                                .asInteger()
                                .asProperty()
                                .withCategory(ExUnoCategory.DETAILS)
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withMetadata(mapOf("metric_tag" to "stats_request"))
                )
                .withMetricDefinitions(
                        MetricDefinition("status.availabilityState", "Availability State")
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current availability from the BIG-IP System")
                                .withCategory(ExUnoCategory.STATUS)
                                .withTag("normalize_string")
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "status.availabilityState"),
                        MetricDefinition("status.enabledState", "Enabled State")
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current enabled state from the BIG-IP System")
                                .withCategory(ExUnoCategory.STATUS)
                                .withTag("normalize_string")
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "status.enabledState")
                )
    }

}
