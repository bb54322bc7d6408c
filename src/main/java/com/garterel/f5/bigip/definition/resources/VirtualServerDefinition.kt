/*
 * Builds the static definition of a virtual server resource: a selfLink key, seven configuration
 * properties and nine status and client-side traffic metrics. Its metadata pairs two request keys
 * with REST paths, a general listing and a stats listing, and sets paging to the string "true".
 * Every metric that carries a metric_tag names stats_request, and none names general_request.
 * Status strings also carry an accessor of description, and two of them add the normalize_string
 * tag. Like the system definition, this is pure data, assembled once through chained builder calls
 * when the companion object initializes.
 */
package com.garterel.f5.bigip.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * Serves only as a holder for the companion object, with no constructor parameters, fields or
 * functions, so instances carry nothing useful. Kotlin code reads
 * VirtualServerDefinition.DEFINITION directly, while Java code, with no JvmField annotation
 * present, reaches it through VirtualServerDefinition.Companion.getDEFINITION(). New per-resource
 * data should go in the companion beside DEFINITION so that it is built at the same single point.
 */
class VirtualServerDefinition {

    /**
     * The builder chain below runs once, when the companion is first touched, and its result is
     * kept in DEFINITION for all later reads. An exception from any builder call would show up as
     * a JVM initialization error on that first read. The ordering of the withMetricDefinitions
     * calls mirrors the grouping of key, properties and metrics, which makes it easier to keep the
     * three kinds of entries apart when adding more.
     */
    companion object {

        /**
         * Trace status.availabilityState: its metric_tag, stats_request, pairs above with
         * /ltm/virtual/stats. Its json_key repeats the dotted id exactly, its accessor is
         * description, and it is tagged normalize_string. Status.enabledState follows the same
         * pattern. Status.statusReason shares the accessor and metric_tag but has no
         * normalize_string tag. The clientside traffic metrics and totRequests carry only a
         * metric_tag and a json_key. Destination, like hostPort in the system definition, is
         * marked as the parent reference. Renaming stats_request means renaming every metric_tag
         * that names it.
         */
        val DEFINITION: ResourceDefinition = ResourceDefinition("virtual_server", "Virtual Server")
                    .withMetadata(mapOf("name_field" to "name",
                            "paging" to "true",
                            "general_request" to "/ltm/virtual",
                            "stats_request" to "/ltm/virtual/stats"))
                    .withMetricDefinitions(MetricDefinition<String>("selfLink", "Self Link")
                            .asKey()
                            .asString()
                            .withUnits(ExUnoUnit.UNITLESS)
                            .withDescription("The Self Link of the Virtual Server.")
                            .withCategory(ExUnoCategory.DETAILS))
                    .withMetricDefinitions(MetricDefinition<String>("appService", "Application Service")
                            .asProperty()
                            .asString()
                            .withDescription("Current Application Service assigned")
                            .withCategory(ExUnoCategory.USER_CONFIGURATION)
                            .withMetadata("json_key", "appService"),
                            MetricDefinition<String>("destination", "Destination")
                                    .asProperty()
                                    .asString()
                                    .asExternalReferenceToParent()
                                    .withDescription("Destination address picked up by BIG-IP")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION),
                            MetricDefinition<String>("pool", "Pool")
                                    .asProperty()
                                    .asString()
                                    .withDescription("Pool the Virtual Server uses for load balancing")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION),
                            MetricDefinition<String>("status.statusReason", "Status Reason")
                                    .asProperty()
                                    .asString()
                                    .withDescription("Explanation of the current status")
                                    .withCategory(ExUnoCategory.STATUS)
                                    .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                    .withMetadata("json_key", "status.statusReason"),
                            MetricDefinition<String>("fullPath", "Full Path")
                                    .asProperty()
                                    .asString()
                                    .withDescription("BIG-IP defined full path")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION)
                                    .withMetadata("json_key", "fullPath"),
                            MetricDefinition<String>("kind", "Kind")
                                    .asProperty()
                                    .asString()
                                    .withDescription("BIG-IP Type of Virtual Server")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION),
                            MetricDefinition<String>("name", "Name")
                                    .asProperty()
                                    .asString()
                                    .withDescription("User defined name")
                                    .withCategory(ExUnoCategory.USER_CONFIGURATION))
                    .withMetricDefinitions(MetricDefinition<String>("status.availabilityState", "Availability State")
                            .asString()
                            .withDescription("BIG-IP defined availability")
                            .withCategory(ExUnoCategory.STATUS)
                            .withUnits(ExUnoUnit.UNITLESS)
                            .withTag("normalize_string")
                            .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                            .withMetadata("json_key", "status.availabilityState"),
                            MetricDefinition<Long>("clientside.bitsIn", "Data In")
                                    .asCounter()
                                    .withDescription("The amount of data received from the BIG-IP Virtual Server")
                                    .withCategory(ExUnoCategory.NETWORK)
                                    .withUnits(ExUnoUnit.BITS)
                                    .withMetadata(mapOf("metric_tag" to "stats_request"))
                                    .withMetadata("json_key", "clientside.bitsIn"),
                            MetricDefinition<Long>("clientside.bitsOut", "Data Out")
                                    .asCounter()
                                    .withDescription("The amount of data sent to the BIG-IP Virtual Server")
                                    .withCategory(ExUnoCategory.NETWORK)
                                    .withUnits(ExUnoUnit.BITS)
                                    .withMetadata(mapOf("metric_tag" to "stats_request"))
                                    .withMetadata("json_key", "clientside.bitsOut"),
                            MetricDefinition<Float>("clientside.curConns", "Current Connections")
                                    .asFloat()
                                    .withDescription("Current number of connections from BIG-IP")
                                    .withCategory(ExUnoCategory.NETWORK)
                                    .withUnits(ExUnoUnit.CONNECTIONS)
                                    .withMetadata(mapOf("metric_tag" to "stats_request"))
                                    .withMetadata("json_key", "clientside.curConns"),
                            MetricDefinition<String>("status.enabledState", "Enabled State")
                                    .asString()
                                    .withDescription("Current enabled state (disabled, enabled)")
                                    .withCategory(ExUnoCategory.STATUS)
                                    .withUnits(ExUnoUnit.UNITLESS)
                                    .withTag("normalize_string")
                                    .withMetadata(mapOf("metric_tag" to "stats_request", "accessor" to "description"))
                                    .withMetadata("json_key", "status.enabledState"),
                            MetricDefinition<Long>("clientside.maxConns", "Maximum Connections")
                                    .asFloat()
                                    .withDescription("Highest number of connections from BIG-IP")
                                    .withCategory(ExUnoCategory.NETWORK)
                                    .withUnits(ExUnoUnit.CONNECTIONS)
                                    .withMetadata(mapOf("metric_tag" to "stats_request"))
                                    .withMetadata("json_key", "clientside.maxConns"),
                            MetricDefinition<Long>("clientside.pktsIn", "Packets In")
                                    .asCounter()
                                    .withDescription("The number of packets received from the BIG-IP Virtual Server")
                                    .withCategory(ExUnoCategory.NETWORK)
                                    .withUnits(ExUnoUnit.PACKETS)
                                    .withMetadata(mapOf("metric_tag" to "stats_request"))
                                    .withMetadata("json_key", "clientside.pktsIn"),
                            MetricDefinition<Long>("clientside.pktsOut", "Packets Out")
                                    .asCounter()
                                    .withDescription("The number of packets sent to the BIG-IP Virtual Server")
                                    .withCategory(ExUnoCategory.NETWORK)
                                    .withUnits(ExUnoUnit.PACKETS)
                                    .withMetadata(mapOf("metric_tag" to "stats_request"))
                                    .withMetadata("json_key", "clientside.pktsOut"),
                            MetricDefinition<Long>("totRequests", "Requests")
                                    .asCounter()
                                    .withDescription("Number of requests in the last collection interval to BIG-IP")
                                    .withCategory(ExUnoCategory.NETWORK)
                                    .withUnits(ExUnoUnit.REQUESTS)
                                    .withMetadata(mapOf("metric_tag" to "stats_request"))
                                    .withMetadata("json_key", "totRequests"))
    }

}
