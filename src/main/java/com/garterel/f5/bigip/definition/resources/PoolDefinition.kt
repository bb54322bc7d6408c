/*
 * Declares, as one fixed value, the description of the pool resource: its resource-level metadata
 * and the metrics kept for each pool. It follows the same builder chain shape as the node
 * definition: resource metadata, then three arrays holding one key, seven properties marked
 * asProperty, and ten plain values. The resource metadata maps general_request to /ltm/pool and
 * stats_request to /ltm/pool/stats, and every metric's metric_tag names one of those two keys.
 * json_key, where set, always equals the metric's own key string. Nothing here is mutable or
 * computed at run time beyond the one-time evaluation of the chain.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

class PoolDefinition {
    /**
     * The companion is initialized once, on first use of the class, so all readers share a single
     * ResourceDefinition built by the chain below. The val prevents reassigning the reference but
     * does not make the built object itself unchangeable.
     */
    companion object {
        /**
         * Unlike the node definition, the key selfLink here carries metric_tag general_request,
         * and no metric is marked asExternalReferenceToParent. description, kind and name set
         * metric_tag with no json_key. accessor description appears on monitorRule,
         * status.statusReason, status.availabilityState and status.enabledState, all tagged
         * stats_request, and only the last two of these also carry normalize_string.
         * loadBalancingMode has normalize_string without an accessor. Bit, packet and request
         * totals use asCounter, while activeMemberCnt, curConns and maxConns use asFloat. Example:
         * activeMemberCnt has metric_tag stats_request, which maps to /ltm/pool/stats, and
         * json_key activeMemberCnt.
         */
        val DEFINITION: ResourceDefinition =
                ResourceDefinition("pool", "Pool")
                        .withMetadata(mapOf(
                                "name_field" to "name",
                                "paging" to "true",
                                "general_request" to "/ltm/pool",
                                "stats_request" to "/ltm/pool/stats"
                        ))
                        .withMetricDefinitions(arrayOf<IMetricDefinition>(
                                MetricDefinition("selfLink", "Self Link")
                                        .asKey()
                                        .asString()
                                        .withUnits(ExUnoUnit.UNITLESS)
                                        .withDescription("Internal Link defining the Pool object in BIG-IP")
                                        .withCategory(ExUnoCategory.DETAILS)
                                        .withMetadata("metric_tag", "general_request")
                        ))
                        .withMetricDefinitions(arrayOf<IMetricDefinition>(
                                MetricDefinition("description", "Description")
                                        .asProperty()
                                        .asString()
                                        .withDescription("User defined Description")
                                        .withCategory(ExUnoCategory.DETAILS)
                                        .withMetadata("metric_tag", "general_request"),
                                MetricDefinition("loadBalancingMode", "Load Balancing Mode")
                                        .asProperty()
                                        .asString()
                                        .withDescription("Current Load Balancing Mode")
                                        .withCategory(ExUnoCategory.DETAILS)
                                        .withTag("normalize_string")
                                        .withMetadata("metric_tag", "general_request")
                                        .withMetadata("json_key", "loadBalancingMode"),
                                MetricDefinition("monitorRule", "Monitor Rule")
                                        .asProperty()
                                        .asString()
                                        .withDescription("Current Health Monitoring Rule applied")
                                        .withCategory(ExUnoCategory.DETAILS)
                                        .withMetadata(mapOf(
                                                "metric_tag" to "stats_request",
                                                "accessor" to "description"
                                        ))
                                        .withMetadata("json_key", "monitorRule"),
                                MetricDefinition("fullPath", "Full Path")
                                        .asProperty()
                                        .asString()
                                        .withDescription("BIG-IP System full path")
                                        .withCategory(ExUnoCategory.DETAILS)
                                        .withMetadata("metric_tag", "general_request")
                                        .withMetadata("json_key", "fullPath"),
                                MetricDefinition("kind", "Kind")
                                        .asProperty()
                                        .asString()
                                        .withDescription("Kind of Pool")
                                        .withCategory(ExUnoCategory.DETAILS)
                                        .withMetadata("metric_tag", "general_request"),
                                MetricDefinition("name", "Name")
                                        .asProperty()
                                        .asString()
                                        .withDescription("User defined name")
                                        .withCategory(ExUnoCategory.DETAILS)
                                        .withMetadata("metric_tag", "general_request"),
                                MetricDefinition("status.statusReason", "Status Reason")
                                        .asProperty()
                                        .asString()
                                        .withDescription("Textual Property explaining the overall health reason")
                                        .withCategory(ExUnoCategory.STATUS)
                                        .withMetadata(mapOf(
                                                "metric_tag" to "stats_request",
                                                "accessor" to "description"
                                        ))
                                        .withMetadata("json_key", "status.statusReason")
                        ))
                        .withMetricDefinitions(arrayOf<IMetricDefinition>(
                                MetricDefinition("activeMemberCnt", "Active Member Count")
                                        .asFloat()
                                        .withUnits(ExUnoUnit.UNITLESS)
                                        .withDescription("Number of active pool members")
                                        .withCategory(ExUnoCategory.STATUS)
                                        .withMetadata("metric_tag", "stats_request")
                                        .withMetadata("json_key", "activeMemberCnt"),
                                MetricDefinition("status.availabilityState", "Availability State")
                                        .asString()
                                        .withUnits(ExUnoUnit.UNITLESS)
                                        .withDescription("Current availability state")
                                        .withCategory(ExUnoCategory.STATUS)
                                        .withTag("normalize_string")
                                        .withMetadata(mapOf(
                                                "metric_tag" to "stats_request",
                                                "accessor" to "description"
                                        ))
                                        .withMetadata("json_key", "status.availabilityState"),
                                MetricDefinition("serverside.bitsIn", "Data In")
                                        .asCounter()
                                        .withUnits(ExUnoUnit.BITS)
                                        .withDescription("The amount of data received from the BIG-IP Pool")
                                        .withCategory(ExUnoCategory.NETWORK)
                                        .withMetadata("metric_tag", "stats_request")
                                        .withMetadata("json_key", "serverside.bitsIn"),
                                MetricDefinition("serverside.bitsOut", "Data Out")
                                        .asCounter()
                                        .withUnits(ExUnoUnit.BITS)
                                        .withDescription("The amount of data sent to the BIG-IP Pool")
                                        .withCategory(ExUnoCategory.NETWORK)
                                        .withMetadata("metric_tag", "stats_request")
                                        .withMetadata("json_key", "serverside.bitsOut"),
                                MetricDefinition("serverside.curConns", "Current Connections")
                                        .asFloat()
                                        .withUnits(ExUnoUnit.CONNECTIONS)
                                        .withDescription("Current number of connections")
                                        .withCategory(ExUnoCategory.NETWORK)
                                        .withMetadata("metric_tag", "stats_request")
                                        .withMetadata("json_key", "serverside.curConns"),
                                MetricDefinition("status.enabledState", "Enabled State")
                                        .asString()
                                        .withUnits(ExUnoUnit.UNITLESS)
                                        .withDescription("Current enabled state, can be user defined")
                                        .withCategory(ExUnoCategory.STATUS)
                                        .withTag("normalize_string")
                                        .withMetadata(mapOf(
                                                "metric_tag" to "stats_request",
                                                "accessor" to "description"
                                        ))
                                        .withMetadata("json_key", "status.enabledState"),
                                MetricDefinition("serverside.maxConns", "Maximum Connections")
                                        .asFloat()
                                        .withUnits(ExUnoUnit.CONNECTIONS)
                                        .withDescription("Current max number of connections seen at one point")
                                        .withCategory(ExUnoCategory.NETWORK)
                                        .withMetadata("metric_tag", "stats_request")
                                        .withMetadata("json_key", "serverside.maxConns"),
                                MetricDefinition("serverside.pktsIn", "Packets In")
                                        .asCounter()
                                        .withUnits(ExUnoUnit.PACKETS)
                                        .withDescription("The number of packets received from the BIG-IP Pool")
                                        .withCategory(ExUnoCategory.NETWORK)
                                        .withMetadata("metric_tag", "stats_request")
                                        .withMetadata("json_key", "serverside.pktsIn"),
                                MetricDefinition("serverside.pktsOut", "Packets Out")
                                        .asCounter()
                                        .withUnits(ExUnoUnit.PACKETS)
                                        .withDescription("The number of packets sent to the BIG-IP Pool")
                                        .withCategory(ExUnoCategory.NETWORK)
                                        .withMetadata("metric_tag", "stats_request")
                                        .withMetadata("json_key", "serverside.pktsOut"),
                                MetricDefinition("totRequests", "Requests")
                                        .asCounter()
                                        .withUnits(ExUnoUnit.REQUESTS)
                                        .withDescription("The total number of requests to the Pool")
                                        .withCategory(ExUnoCategory.NETWORK)
                                        .withMetadata("metric_tag", "stats_request")
                                        .withMetadata("json_key", "totRequests")
                        ))
    }
}
