/*
 * Declares, as one fixed value, the description of the node resource: its resource-level metadata
 * and the metrics kept for each node. A single builder chain starts from a ResourceDefinition
 * named node and adds the resource metadata. It then adds three arrays of metric definitions: one
 * key, eight properties marked asProperty, and thirteen values with neither asKey nor asProperty.
 * Each metric's metric_tag names one of the resource metadata keys general_request or
 * stats_request, which map to /ltm/node and /ltm/node/stats. json_key, where set, always equals
 * the metric's own key string, dotted names included. No methods or mutable fields are defined, so
 * the whole description is fixed once the companion has run.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

class NodeDefinition {
    /**
     * The companion is initialized once, when the class is first used, so the builder chain below
     * runs a single time and every reader shares the resulting ResourceDefinition. Being a val
     * only stops the reference from being reassigned; it does not freeze the object that the chain
     * returns.
     */
    companion object {
        /**
         * Each call returns the object the next call is made on, and DEFINITION keeps the result
         * of the last one. The key selfLink has no metric_tag. address, fqdn.tmName and shortName
         * are marked asExternalReferenceToParent, and shortName sets json_key with no metric_tag,
         * while kind, name and state set metric_tag with no json_key. Every metric with accessor
         * description uses stats_request, and status.statusReason is the only one of those without
         * normalize_string. Bit, packet and request totals use asCounter, while connection and
         * session counts use asFloat. Example: serverside.bitsIn has metric_tag stats_request,
         * which maps to /ltm/node/stats, and json_key serverside.bitsIn.
         */
        val DEFINITION: ResourceDefinition = ResourceDefinition("node", "Node")
                .withMetadata(mapOf(
                        "name_field" to "name",
                        "paging" to "true",
                        "general_request" to "/ltm/node",
                        "stats_request" to "/ltm/node/stats"
                ))
                .withMetricDefinitions(arrayOf<IMetricDefinition>(
                        MetricDefinition("selfLink", "Self Link")
                                .asKey()
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("BIG-IP System internal link and full path for the Node")
                                .withCategory(ExUnoCategory.DETAILS)
                ))
                .withMetricDefinitions(arrayOf<IMetricDefinition>(
                        MetricDefinition("address", "IP Address")
                                .asProperty()
                                .asString()
                                .asExternalReferenceToParent()
                                .withDescription("BIG-IP network address to send to the node")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("metric_tag", "general_request")
                                .withMetadata("json_key", "address"),
                        MetricDefinition("monitorRule", "Monitor Rule")
                                .asProperty()
                                .asString()
                                .withDescription("BIG-IP Health Monitor rule")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withTag("normalize_string")
                                .withMetadata(mapOf(
                                        "metric_tag" to "stats_request",
                                        "accessor" to "description"
                                ))
                                .withMetadata("json_key", "monitorRule"),
                        MetricDefinition("fullPath", "Full Path")
                                .asProperty()
                                .asString()
                                .withDescription("BIG-IP full path identification")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("metric_tag", "general_request")
                                .withMetadata("json_key", "fullPath"),
                        MetricDefinition("fqdn.tmName", "FQDN")
                                .asProperty()
                                .asString()
                                .asExternalReferenceToParent()
                                .withDescription("FQDN of node")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata(mapOf(
                                        "metric_tag" to "general_request",
                                        "json_key" to "fqdn.tmName"
                                )),
                        MetricDefinition("kind", "Kind")
                                .asProperty()
                                .asString()
                                .withDescription("Type of Node in BIG-IP")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("metric_tag", "general_request"),
                        MetricDefinition("name", "Name")
                                .asProperty()
                                .asString()
                                .withDescription("User defined name")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("metric_tag", "general_request"),
                        MetricDefinition("shortName", "Short Name")
                                .asProperty()
                                .asString()
                                .asExternalReferenceToParent()
                                .withDescription("Short name of node")
                                .withCategory(ExUnoCategory.DETAILS)
                                .withMetadata("json_key", "shortName"),
                        MetricDefinition("status.statusReason", "Status Reason")
                                .asProperty()
                                .asString()
                                .withDescription("BIG-IP reason for the current status")
                                .withCategory(ExUnoCategory.STATUS)
                                .withMetadata(mapOf(
                                        "metric_tag" to "stats_request",
                                        "accessor" to "description"
                                ))
                                .withMetadata("json_key", "status.statusReason")
                ))
                .withMetricDefinitions(arrayOf<IMetricDefinition>(
                        MetricDefinition("status.availabilityState", "Availability State")
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current BIG-IP availability state to the Node")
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
                                .withDescription("The amount of data received from the BIG-IP Node")
                                .withCategory(ExUnoCategory.NETWORK)
                                .withMetadata("metric_tag", "stats_request")
                                .withMetadata("json_key", "serverside.bitsIn"),
                        MetricDefinition("serverside.bitsOut", "Data Out")
                                .asCounter()
                                .withUnits(ExUnoUnit.BITS)
                                .withDescription("The amount of data sent to the BIG-IP Node")
                                .withCategory(ExUnoCategory.NETWORK)
                                .withMetadata("metric_tag", "stats_request")
                                .withMetadata("json_key", "serverside.bitsOut"),
                        MetricDefinition("serverside.curConns", "Current Connections")
                                .asFloat()
                                .withUnits(ExUnoUnit.CONNECTIONS)
                                .withDescription("Current number of network connections from BIG-IP")
                                .withCategory(ExUnoCategory.NETWORK)
                                .withMetadata("metric_tag", "stats_request")
                                .withMetadata("json_key", "serverside.curConns"),
                        MetricDefinition("curSessions", "Current Sessions")
                                .asFloat()
                                .withUnits(ExUnoUnit.SESSIONS)
                                .withDescription("Current number of sessions")
                                .withCategory(ExUnoCategory.NETWORK)
                                .withMetadata("metric_tag", "stats_request")
                                .withMetadata("json_key", "curSessions"),
                        MetricDefinition("status.enabledState", "Enabled State")
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current BIG-IP enabled state")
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
                                .withDescription("Current highest number of network connections reported from BIG-IP")
                                .withCategory(ExUnoCategory.NETWORK)
                                .withMetadata("metric_tag", "stats_request")
                                .withMetadata("json_key", "serverside.maxConns"),
                        MetricDefinition("monitorStatus", "Monitor Status")
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current Health Monitor rule status")
                                .withCategory(ExUnoCategory.STATUS)
                                .withTag("normalize_string")
                                .withMetadata(mapOf(
                                        "metric_tag" to "stats_request",
                                        "accessor" to "description"
                                ))
                                .withMetadata("json_key", "monitorStatus"),
                        MetricDefinition("serverside.pktsIn", "Packets In")
                                .asCounter()
                                .withUnits(ExUnoUnit.PACKETS)
                                .withDescription("The number of packets received from the BIG-IP Node")
                                .withCategory(ExUnoCategory.NETWORK)
                                .withMetadata("metric_tag", "stats_request")
                                .withMetadata("json_key", "serverside.pktsIn"),
                        MetricDefinition("serverside.pktsOut", "Packets Out")
                                .asCounter()
                                .withUnits(ExUnoUnit.PACKETS)
                                .withDescription("The number of packets sent to the BIG-IP Node")
                                .withCategory(ExUnoCategory.NETWORK)
                                .withMetadata("metric_tag", "stats_request")
                                .withMetadata("json_key", "serverside.pktsOut"),
                        MetricDefinition("totRequests", "Requests")
                                .asCounter()
                                .withUnits(ExUnoUnit.REQUESTS)
                                .withDescription("Current number of requests over the last collection from BIG-IP")
                                .withCategory(ExUnoCategory.NETWORK)
                                .withMetadata("metric_tag", "stats_request")
                                .withMetadata("json_key", "totRequests"),
                        MetricDefinition("sessionStatus", "Session Status")
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current status of the session")
                                .withCategory(ExUnoCategory.STATUS)
                                .withTag("normalize_string")
                                .withMetadata(mapOf(
                                        "metric_tag" to "stats_request",
                                        "accessor" to "description"
                                ))
                                .withMetadata("json_key", "sessionStatus"),
                        MetricDefinition("state", "State")
                                .asString()
                                .withUnits(ExUnoUnit.UNITLESS)
                                .withDescription("Current BIG-IP State")
                                .withCategory(ExUnoCategory.STATUS)
                                .withTag("normalize_string")
                                .withMetadata("metric_tag", "general_request")
                ))
    }
}
