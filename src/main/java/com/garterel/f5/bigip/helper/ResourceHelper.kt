/*
 * Turns REST responses from a BIG-IP, keyed by request path, into monitoring resources with their
 * metrics. createSystem builds the single system resource, createNonSystemResources walks each
 * non-system resource type's endpoints (device groups handled last), and createPoolMemberResources
 * walks every pool-members response. Each JSON item becomes one resource: a selfLink metric with
 * localhost swapped for the host comes first, then each metric definition is routed by its
 * metadata to a stats-entry lookup, an extra-request lookup, the application pool lookup or a
 * plain dotted-key lookup. The resource's name is read back from the created metric named by the
 * "name_field" metadata. No state is kept between calls, so the responses map must already hold
 * every endpoint the definitions refer to.
 */
package com.garterel.f5.bigip.helper

import com.garterel.excavator.Exception
import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.JsonException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResource
import com.garterel.f5.bigip.Collector
import com.garterel.f5.bigip.Constants
import com.garterel.f5.bigip.definition.resources.ApplicationDefinition
import com.garterel.f5.bigip.definition.resources.DeviceDefinition
import com.garterel.f5.bigip.definition.resources.DeviceGroupDefinition
import com.garterel.f5.bigip.definition.resources.GTMPoolDefinition
import com.garterel.f5.bigip.definition.resources.GTMPoolMemberDefinition
import com.garterel.f5.bigip.definition.resources.PoolMemberDefinition
import com.garterel.f5.bigip.definition.resources.SystemDefinition
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object ResourceHelper {
    //region: SYSTEM helpers
    fun createSystem(hostPort: String, responses: Map<String, JsonObject>): IResource {
        val metricList = arrayListOf<IMetric>()
        // The host-and-port metric is added ahead of the basic and calculated system metrics read
        // from the responses.
        metricList.add(SystemDefinition.DEFINITION.toMetric(Constants.HOST_AND_PORT, hostPort))
        metricList.addAll(MetricHelper.getSystemBasicMetrics(responses))
        metricList.addAll(MetricHelper.getSystemCalculatedMetrics(responses))
        return SystemDefinition.DEFINITION.toResource("System - $hostPort", metricList)
    }
    //endregion

    //region: non-system resource creation helpers
    fun createNonSystemResources(host: String, responses: Map<String, JsonObject>): List<IResource> {
        val resourceList = arrayListOf<IResource>()

        // Device groups are left out here because createDeviceGroupResource picks their endpoint
        // differently and is called once after this loop.
        val nonSystemResources = Collector.NON_SYSTEM_RESOURCES.filterNot {
            it.type == DeviceGroupDefinition.DEFINITION.type
        }

        nonSystemResources.forEach { resourceType ->
            val generalRequest = resourceType.getMetadata("general_request")

            // A general_request may list several endpoints separated by commas, such as "/a, /b";
            // each piece is looked up on its own and is trimmed inside
            // createResourcesFromEndpoint, so the space after a comma does no harm.
            generalRequest.split(",").forEach { endpoint ->
                resourceList.addAll(createResourcesFromEndpoint(host, resourceType, responses, endpoint))
            }
        }

        // Make sure to handle Device Group
        resourceList.addAll(createDeviceGroupResource(host, responses))

        return resourceList
    }

    private fun createResourcesFromEndpoint(host: String, resourceType: ResourceDefinition,
                                            responses: Map<String, JsonObject>,
                                            endpoint: String): List<IResource> {
        // An endpoint absent from the responses, or one without an "items" array, yields no
        // resources rather than an error.
        val responseItems = responses[endpoint.trim()]?.getAsJsonArray("items") ?: return emptyList()
        val resourceList = arrayListOf<IResource>()

        var extraItems: JsonArray? = null
        // Extra items are only read when the extra_request response was actually fetched;
        // otherwise they stay null and extra-tagged metrics fall through to the later branches of
        // createMetricFromJson.
        if(resourceType.hasMetadata("extra_request") && responses.containsKey(resourceType.getMetadata("extra_request"))) {
            extraItems = responses[resourceType.getMetadata("extra_request")]?.getAsJsonArray("items")
        }

        var statsItems: JsonObject? = null
        // An explicit stats_request response wins; failing that, the endpoint plus "/stats" is
        // tried, so "/ltm/virtual" looks for "/ltm/virtual/stats". Only the "entries" object of
        // the stats response is kept.
        if (resourceType.hasMetadata("stats_request")) {
            if(responses.containsKey(resourceType.getMetadata("stats_request"))) {
                statsItems = responses[resourceType.getMetadata("stats_request")]?.getAsJsonObject("entries")
            } else if(responses.containsKey(endpoint.trim() + "/stats")) {
                statsItems = responses[endpoint.trim() + "/stats"]?.getAsJsonObject("entries")
            }
        }

        responseItems.forEach { item ->
            val resource = createResourceFromJsonItem(resourceType, item, host, endpoint, statsItems, extraItems)
            resourceList.add(resource)
        }

        return resourceList
    }

    fun createDeviceGroupResource(host: String, responses: Map<String, JsonObject>): List<IResource> {
        val list = arrayListOf<IResource>()

        val deviceGroupDef = DeviceGroupDefinition.DEFINITION

        // The trimmed extra_request value is first used whole as a response key; only if that
        // response has items is it split on commas, otherwise the general_request endpoints are
        // used instead.
        val cloudGroupEndpoint = deviceGroupDef.getMetadata("extra_request").trim()

        if(responses[cloudGroupEndpoint]?.getAsJsonArray("items") != null) {
            cloudGroupEndpoint.split(",").forEach { endpoint ->
                list.addAll(createResourcesFromEndpoint(host, deviceGroupDef, responses, endpoint))
            }
        } else {
            val generalRequest = deviceGroupDef.getMetadata("general_request").trim()

            generalRequest.split(",").forEach { endpoint ->
                list.addAll(createResourcesFromEndpoint(host, deviceGroupDef, responses, endpoint))
            }
        }

        return list
    }

    private fun createResourceFromJsonItem(resourceType: ResourceDefinition,
                                           item: JsonElement, host: String,
                                           endpoint: String,
                                           statsItems: JsonObject?,
                                           extraItems: JsonArray?): IResource {
        val metricList = arrayListOf<IMetric>()

        val selfLinkValue = MetricHelper.getSelfLinkValue(item)
        metricList.add(resourceType.toMetric(Constants.SELF_LINK, selfLinkValue.replace("https://localhost", "https://$host")))

        // Create all metrics
        val definitionsToUse = resourceType.metricDefinitions.filterNot { it.type == Constants.SELF_LINK }
        // The selfLink definition is skipped since it was added above; the cast expects every
        // definition of the type to be a MetricDefinition, and metrics that come back null are
        // simply not added.
        for (metric in definitionsToUse) {
            val metricOrNull = createMetricFromJson(metric as MetricDefinition, resourceType, item,
                    selfLinkValue, endpoint, statsItems, extraItems)
            metricOrNull?.let {
                metricList.add(it)
            }
        }

        // Pull the name off of the created metrics, and create the desired resource!
        val nameFieldValue = metricList.first { it.type == resourceType.getMetadata("name_field") }.stringValue
        // If no created metric has the name_field type, the first call above throws
        // NoSuchElementException and no resource is built for this item.
        return resourceType.toResource(nameFieldValue, metricList)
    }

    private fun createMetricFromJson(metric: MetricDefinition,
                                     resourceType: ResourceDefinition,
                                     item: JsonElement,
                                     selfLinkValue: String,
                                     endpoint: String,
                                     statsItems: JsonObject?,
                                     extraItems: JsonArray?): IMetric? {
        // The json_key metadata overrides the metric type as the lookup key and may be a dotted
        // path.
        val jsonKey = metric.getMetadata("json_key") ?: metric.type

        ExUnoLogger.debug("==== Collecting ${metric.type} with json key $jsonKey")

        // Branch order matters: a stats-tagged metric takes the stats route only when stats were
        // found, and an extra-tagged one the extra route only when extra items exist, otherwise
        // both fall through to the pool and generic branches. Extra-tagged metrics of types other
        // than device or device group yield null.
        return when {
            metric.getMetadata("metric_tag") == "stats_request" && statsItems != null -> {
                createStatsMetric(metric, resourceType, selfLinkValue, jsonKey, statsItems)
            }
            metric.getMetadata("metric_tag") == "extra_request" && extraItems != null -> {
                when (resourceType.type) {
                    DeviceDefinition.DEFINITION.type -> {
                        createExtraMetricForDevice(metric, resourceType, endpoint, selfLinkValue, jsonKey, extraItems)
                    }
                    DeviceGroupDefinition.DEFINITION.type -> {
                        createExtraMetricForDeviceGroup(metric, resourceType, endpoint, selfLinkValue, jsonKey, extraItems)
                    }
                    else -> {
                        null
                    }
                }
            }
            resourceType.type == ApplicationDefinition.DEFINITION.type && metric.type == "pool" -> {
                createPoolMetric(metric, item, selfLinkValue)
            }
            else -> {
                createGenericMetric(metric, item, jsonKey)
            }
        }
    }

    // Digs down the given path and requires the element found there to be a JSON object
    private fun JsonObject.digJsonObject(path: List<String>): JsonObject {
        // The expected type is looked up only for the error message; asJsonObject throws
        // IllegalStateException when the element is not an object, which is rethrown as
        // UnexpectedTypeException carrying the path.
        val expectedJsonType = JSON_TYPES[JsonObject::class]
                ?: throw UnsupportedTypeException(JsonObject::class.toString())
        val element = digElement(path)
        return try {
            element.asJsonObject
        } catch (e: IllegalStateException) {
            throw UnexpectedTypeException(element, expectedJsonType, path)
        }
    }

    private fun createStatsMetric(metric: MetricDefinition, resourceType: ResourceDefinition,
                                  selfLinkValue: String, jsonKey: String,
                                  statsItems: JsonObject): IMetric? {

        // The accessor names the field read inside the stat entry and defaults to "value".
        val accessor = metric.getMetadata("accessor") ?: "value"

        var statsLink = selfLinkValue

        // GTM pool stats keys carry the pool kind, taken from the segment before the last one and
        // uppercased: ".../gtm/pool/a/~Common~p1" gives ":A", so the key becomes
        // ".../gtm/pool/a/~Common~p1:A/stats".
        val gtmPoolType = if(resourceType.type == GTMPoolDefinition.DEFINITION.type) {
            ":" + selfLinkValue.substringBeforeLast("/")
                    .substringAfterLast("/").toUpperCase()
        } else {
            ""
        }

        statsLink += gtmPoolType + "/stats"

        ExUnoLogger.debug("===== Trying to link stat item: $selfLinkValue -> $statsLink")

        return try {
            // Here jsonKey is used as one path element rather than split on dots, since stat names
            // sit directly under "entries".
            val path = listOf(statsLink, "nestedStats", "entries", jsonKey)

            val metricValue = statsItems.digJsonObject(path).getAsJsonPrimitive(accessor)
            return MetricHelper.createMetric(metric, metricValue)
        } catch(e: Exception) {
            ExUnoLogger.debug("Could not create stats metric: ${e.message}")
            null
        }
    }

    private fun createExtraMetricForDeviceGroup(metric: MetricDefinition, resourceType: ResourceDefinition, endpoint: String,
                                  selfLinkValue: String, jsonKey: String,
                                  extraItems: JsonArray): IMetric? {
        val extraRequest = resourceType.getMetadata("extra_request")

        // The item's selfLink with the endpoint text swapped for the extra_request text must equal
        // the selfLink of an extra item; first throws NoSuchElementException when none matches,
        // and that happens outside the try below.
        val extraLinkValue = selfLinkValue.replace(endpoint, extraRequest)

        val jsonItem = extraItems.first {
            MetricHelper.getSelfLinkValue(it) == extraLinkValue
        }.asJsonObject

        return try {
            // A dotted key such as "a.b" is split into the path ["a", "b"]; a JsonException during
            // the lookup skips only this metric.
            val metricValue = jsonItem.digElement(jsonKey.split(".")).asJsonPrimitive
            MetricHelper.createMetric(metric, metricValue)
        } catch (e: JsonException) {
            ExUnoLogger.debug("Metric key [$jsonKey] was not found in the json, skipping metric [${metric.type}]")
            null
        }
    }

    private fun createExtraMetricForDevice(metric: MetricDefinition, resourceType: ResourceDefinition, endpoint: String,
                                  selfLinkValue: String, jsonKey: String,
                                  extraItems: JsonArray): IMetric? {
        // The device's name, taken from its selfLink, picks its entry out of the "devices" arrays
        // by hostname.
        val deviceSuffix = selfLinkValue.substringAfter("https://localhost/mgmt/tm/cm/device/~Common~")

        // The first entry for this device across the items that have a "devices" field is read; a
        // device listed in none gets no extra metric.
        val jsonItem = extraItems.filter { item ->
            item.asJsonObject.has("devices")
        }.flatMap { jsonObject ->
            jsonObject.asJsonObject.get("devices").asJsonArray
        }.firstOrNull { device ->
            device.asJsonObject.get("hostname")?.asString == deviceSuffix
        } ?: return null

        // Once the device entry is found, the metric value is read from it by the same dotted-key
        // lookup used for generic metrics.
        return try {
            val metricValue = jsonItem.asJsonObject.digElement(jsonKey.split(".")).asJsonPrimitive
            MetricHelper.createMetric(metric, metricValue)
        } catch (e: JsonException) {
            ExUnoLogger.debug("Metric key [$jsonKey] was not found in the json, skipping metric [${metric.type}]")
            null
        }
    }

    private fun createPoolMetric(metric: MetricDefinition, item: JsonElement,
                                 selfLinkValue: String): IMetric? {
        // An empty pool value means no pool could be resolved for the application, so the metric
        // is left out rather than reported as empty.
        val poolToUseValue = MetricHelper.getApplicationPoolValue(item)
        if (poolToUseValue.isEmpty()) {
            ExUnoLogger.debug("Unable to find pool value for application with selfLink: $selfLinkValue")
            return null
        }
        ExUnoLogger.debug("Able to retrieve pool value <$poolToUseValue> for application with selfLink: $selfLinkValue")
        return metric.toMetric(poolToUseValue)
    }

    private fun createGenericMetric(metric: MetricDefinition, item: JsonElement, jsonKey: String): IMetric? {
        ExUnoLogger.debug("Not a stat metric, looking up normally. ${metric.type} -> $jsonKey")
        return try {
            // Metrics without special handling are read straight from the item by their dotted
            // key; a JsonException during the lookup drops the metric instead of failing the
            // resource.
            val metricValue = item.asJsonObject.digElement(jsonKey.split(".")).asJsonPrimitive
            MetricHelper.createMetric(metric, metricValue)
        } catch (e: JsonException) {
            ExUnoLogger.debug("Metric key [$jsonKey] was not found in the json, skipping metric [${metric.type}]")
            null
        }
    }
    //endregion

    //region: pool member resource helpers
    fun createPoolMemberResources(host: String, responses: Map<String, JsonObject>): List<IResource> {
        val resourceList = arrayListOf<IResource>()

        // Only keys that start with "/gtm/pool" or "/ltm/pool" and end with "/members" are kept:
        // "/ltm/pool/~Common~web/members" passes, while "/ltm/pool" and ".../members/stats" do
        // not.
        val applicationPoolMembers = responses.filterNot { (!it.key.startsWith("/gtm/pool") && !it.key.startsWith("/ltm/pool")) || !it.key.endsWith("/members") }

        applicationPoolMembers.forEach { response ->
            resourceList.addAll(createPoolMemberResourcesFromResponse(host, response, responses))
        }

        return resourceList
    }

    private fun createPoolMemberResourcesFromResponse(host: String, response: Map.Entry<String, JsonObject>,
                                                      responses: Map<String, JsonObject>): List<IResource> {
        val resourceList = arrayListOf<IResource>()

        // Because the caller filters by the same prefixes, the throwing branch is not reached from
        // createPoolMemberResources.
        val definition = when {
            response.key.startsWith("/gtm/pool") -> GTMPoolMemberDefinition.DEFINITION
            response.key.startsWith("/ltm/pool") -> PoolMemberDefinition.DEFINITION
            else -> throw ExUnoException("Unknown endpoint: ${response.key}")
        }

        val responseItems = response.value.getAsJsonArray("items") ?: return emptyList()


        var statsItems: JsonObject? = null
        // Member stats sit under the members path plus "/stats"; without them every stats-tagged
        // metric falls back to the generic lookup.
        if(responses.containsKey(response.key + "/stats")) {
            statsItems = responses[response.key + "/stats"]!!.getAsJsonObject("entries")
        }

        responseItems.forEach { item ->
            resourceList.add(createPoolMemberResource(host, item, definition, statsItems))
        }

        return resourceList
    }

    private fun createPoolMemberResource(host: String,
                                         item: JsonElement,
                                         definition: ResourceDefinition,
                                         statsItems: JsonObject?): IResource {
        val metricList = arrayListOf<IMetric>()

        val selfLinkValue = MetricHelper.getSelfLinkValue(item)
        // As for other resources, the reported selfLink gets the real host while the localhost
        // form is kept for building stats keys.
        metricList.add(definition.toMetric(Constants.SELF_LINK, selfLinkValue.replace("https://localhost", "https://$host")))

        // Create all metrics
        val definitionsToUse = definition.metricDefinitions.filterNot { it.type == Constants.SELF_LINK }
        for (metric in definitionsToUse) {
            val metricOrNull = createPoolMemberMetricFromJson(metric as MetricDefinition, definition, item, selfLinkValue, statsItems)
            metricOrNull?.let {
                metricList.add(it)
            }
        }

        // Pull the name off of the created metrics and create the desired resource!
        val nameFieldValue = metricList.first { it.type == definition.getMetadata("name_field") }.stringValue
        // The name comes from the metric matching name_field; the first call above throws when
        // none was created.
        return definition.toResource(nameFieldValue, metricList)
    }

    private fun createPoolMemberMetricFromJson(metric: MetricDefinition, resource: ResourceDefinition, item: JsonElement,
                                               selfLinkValue: String, statsItems: JsonObject?): IMetric? {
        val jsonKey = metric.getMetadata("json_key") ?: metric.type

        ExUnoLogger.debug("==== Collecting ${metric.type} with json key $jsonKey")

        // Pool members use only the stats and generic routes; extra-request and pool handling do
        // not apply to them.
        return when {
            metric.getMetadata("metric_tag") == "stats_request" && statsItems != null -> {
                createPoolMemberStatsMetric(metric, resource, selfLinkValue, statsItems, jsonKey)
            }
            else -> {
                createGenericMetric(metric, item, jsonKey)
            }
        }
    }

    private fun createPoolMemberStatsMetric(metric: MetricDefinition, resource: ResourceDefinition, selfLinkValue: String, statsItems: JsonObject, jsonKey: String): IMetric? {
        val accessor = metric.getMetadata("accessor") ?: "value"

        var statsLink: String

        if(resource.type == GTMPoolMemberDefinition.DEFINITION.type) {
            // The member name is the last path segment up to its last colon:
            // ".../members/~Common~srv1:vs1" gives "~Common~srv1", and ".../members/~Common~srv1"
            // gives the whole segment.
            val memberName = selfLinkValue.substringAfterLast("/").substringBeforeLast(":")

            // A last segment with a colon already names a virtual server; without one, "%20"
            // stands in its place in the stats key.
            val noVsName = if(!selfLinkValue.contains("""members/[^/]*:""".toRegex())) "%20" else ""

            // Tracing both cases: ".../members/~Common~srv1:vs1" becomes
            // ".../members/vs1:~Common~srv1/stats", and ".../members/~Common~srv1" becomes
            // ".../members/%20:~Common~srv1/stats".
            statsLink = selfLinkValue.replace("""${memberName}:?""".toRegex(), "") + noVsName + ":$memberName/stats"
        } else {
            // LTM member stats are keyed by the member's selfLink plus "/stats".
            statsLink = selfLinkValue + "/stats"
        }

        ExUnoLogger.debug("===== Trying to link stat item: $selfLinkValue -> $statsLink")

        val path = listOf(statsLink, "nestedStats", "entries", jsonKey)
        // An absent accessor field gives null and so no metric, but a failed dig is not caught
        // here and propagates out through createPoolMemberResources.
        val metricValue = statsItems.digJsonObject(path).getAsJsonPrimitive(accessor)
        return metricValue?.let { MetricHelper.createMetric(metric, it) }
    }
    //endregion
}
