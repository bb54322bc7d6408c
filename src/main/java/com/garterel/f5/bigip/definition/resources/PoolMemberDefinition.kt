/*
 * Builds the pool_member resource description as one shared value, produced by a single builder
 * chain over ResourceDefinition and MetricDefinition. The chain adds twenty-two metric definitions
 * in three withMetricDefinitions batches: one entry marked asKey, eight marked asProperty, and
 * thirteen with neither marker, typed as strings, counters or floats. Every entry carries a
 * metric_tag metadata value of either general_request or stats_request, and both tags occur in
 * more than one batch. Nothing here reads the metadata back; the code only assembles the value and
 * exposes it through the companion.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * The private constructor means the class cannot be instantiated from outside, so it serves only
 * as a holder for its companion value, reached as PoolMemberDefinition.DEFINITION. Internal
 * visibility keeps that value inside its own Kotlin module. Entries call withMetadata with a
 * single key and value, with a map, or with both in sequence on the same definition, so one
 * entry's metadata can be split across two calls.
 */
internal class PoolMemberDefinition private constructor() {
    /**
     * DEFINITION is built once, when the companion object is initialized, and every reader then
     * receives that same object. The whole chain runs during that initialization, so an exception
     * from any builder call would surface on first access to the companion. Where an entry has a
     * json_key, its value repeats the entry's own key, dotted paths such as serverside.bitsIn and
     * status.statusReason included; selfLink, kind, name, port and state carry none, and fullPath
     * is the only general_request entry that has one.
     */
    companion object {
        /**
         * Every string entry tagged stats_request also sets accessor to description, while the
         * numeric stats_request entries, port and the traffic figures, do not. All five string
         * entries in the last batch are tagged normalize_string and given UNITLESS units; the bit,
         * packet and totRequests entries use asCounter with BITS, PACKETS or REQUESTS, whereas
         * curConns, maxConns and curSessions use asFloat with CONNECTIONS or SESSIONS. The
         * name_field metadata holds name, which is also the key of a property in the second batch,
         * and port is typed asFloat like curConns even though it is a property.
         */
        val DEFINITION = ResourceDefinition("pool_member", "Pool Member")
                .withMetadata(mapOf("name_field" to "name"))
                .withMetricDefinitions(
                        MetricDefinition("selfLink", "Self Link")
                                .asKey().asString().withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Internal Link defining the Pool Member object in BIG-IP")
                                .withCategory(ExUnoCategory.DETAILS).withMetadata("metric_tag", "general_request")
                )
                .withMetricDefinitions(
                        MetricDefinition("monitorRule", "Monitor Rule").asProperty().asString()
                                .withDescription("Health Monitoring rule applied to the pool member")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "monitorRule"),
                        MetricDefinition("nodeName", "Node Name").asProperty().asString()
                                .withDescription("Name of the node the Pool Member is using")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "nodeName"),
                        MetricDefinition("fullPath", "Full Path").asProperty().asString()
                                .withDescription("BIG-IP System full path to the Pool Member")
                                .withCategory(ExUnoCategory.DETAILS).withMetadata("metric_tag", "general_request")
                                .withMetadata("json_key", "fullPath"),
                        MetricDefinition("kind", "Kind").asProperty().asString()
                                .withDescription("Pool Member Kind")
                                .withCategory(ExUnoCategory.DETAILS).withMetadata("metric_tag", "general_request"),
                        MetricDefinition("name", "Name").asProperty().asString()
                                .withDescription("Pool Member Name")
                                .withCategory(ExUnoCategory.DETAILS).withMetadata("metric_tag", "general_request"),
                        MetricDefinition("poolName", "Pool Name").asProperty().asString()
                                .withDescription("Name of the Pool the Pool Member belongs")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "poolName"),
                        MetricDefinition("port", "Port").asProperty().asFloat()
                                .withDescription("Port the Pool Member listens on")
                                .withCategory(ExUnoCategory.DETAILS).withMetadata(mapOf("metric_tag" to "stats_request")),
                        MetricDefinition("status.statusReason", "Status Reason").asProperty().asString()
                                .withDescription("Explanation of the current status")
                                .withCategory(ExUnoCategory.STATUS)
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "status.statusReason")
                )
                .withMetricDefinitions(
                        MetricDefinition("status.availabilityState", "Availability State").asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current availability from the BIG-IP System")
                                .withCategory(ExUnoCategory.STATUS).withTag("normalize_string")
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "status.availabilityState"),
                        MetricDefinition("serverside.bitsIn", "Data In").asCounter().withUnits(ExUnoUnit.BITS)
                                .withDescription("The amount of data received from the BIG-IP Pool Member")
                                .withCategory(ExUnoCategory.NETWORK).withMetadata(mapOf("metric_tag" to "stats_request"))
                                .withMetadata("json_key", "serverside.bitsIn"),
                        MetricDefinition("serverside.bitsOut", "Data Out").asCounter().withUnits(ExUnoUnit.BITS)
                                .withDescription("The amount of data sent to the BIG-IP Pool Member")
                                .withCategory(ExUnoCategory.NETWORK).withMetadata(mapOf("metric_tag" to "stats_request"))
                                .withMetadata("json_key", "serverside.bitsOut"),
                        MetricDefinition("serverside.curConns", "Current Connections").asFloat().withUnits(ExUnoUnit.CONNECTIONS)
                                .withDescription("Current Connections")
                                .withCategory(ExUnoCategory.NETWORK).withMetadata(mapOf("metric_tag" to "stats_request"))
                                .withMetadata("json_key", "serverside.curConns"),
                        MetricDefinition("curSessions", "Current Sessions").asFloat().withUnits(ExUnoUnit.SESSIONS)
                                .withDescription("Current session count")
                                .withCategory(ExUnoCategory.NETWORK).withMetadata(mapOf("metric_tag" to "stats_request"))
                                .withMetadata("json_key", "curSessions"),
                        MetricDefinition("status.enabledState", "Enabled State").asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Enabled state of the Pool Member with regards to the parent pool")
                                .withCategory(ExUnoCategory.STATUS).withTag("normalize_string")
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "status.enabledState"),
                        MetricDefinition("serverside.maxConns", "Maximum Connections").asFloat().withUnits(ExUnoUnit.CONNECTIONS)
                                .withDescription("Maximum Connections")
                                .withCategory(ExUnoCategory.NETWORK).withMetadata(mapOf("metric_tag" to "stats_request"))
                                .withMetadata("json_key", "serverside.maxConns"),
                        MetricDefinition("monitorStatus", "Monitor Status").asString().withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Montior Status")
                                .withCategory(ExUnoCategory.STATUS).withTag("normalize_string")
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "monitorStatus"),
                        MetricDefinition("serverside.pktsIn", "Packets In").asCounter().withUnits(ExUnoUnit.PACKETS)
                                .withDescription("The number of packets received from the BIG-IP Pool Member")
                                .withCategory(ExUnoCategory.NETWORK).withMetadata(mapOf("metric_tag" to "stats_request"))
                                .withMetadata("json_key", "serverside.pktsIn"),
                        MetricDefinition("serverside.pktsOut", "Packets Out").asCounter().withUnits(ExUnoUnit.PACKETS)
                                .withDescription("The number of packets sent to the BIG-IP Pool Member")
                                .withCategory(ExUnoCategory.NETWORK).withMetadata(mapOf("metric_tag" to "stats_request"))
                                .withMetadata("json_key", "serverside.pktsOut"),
                        MetricDefinition("totRequests", "Requests").asCounter().withUnits(ExUnoUnit.REQUESTS)
                                .withDescription("Current number of requests over the last collection interval")
                                .withCategory(ExUnoCategory.NETWORK).withMetadata(mapOf("metric_tag" to "stats_request"))
                                .withMetadata("json_key", "totRequests"),
                        MetricDefinition("sessionStatus", "Session Status").asString().withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current session health status")
                                .withCategory(ExUnoCategory.STATUS).withTag("normalize_string")
                                .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                .withMetadata("json_key", "sessionStatus"),
                        MetricDefinition("state", "State").asString().withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current state")
                                .withCategory(ExUnoCategory.STATUS).withTag("normalize_string")
                                .withMetadata("metric_tag", "general_request")
                )
    }
}
