/*
 * Turns parsed JSON API responses into IMetric values described by metric definitions, and adds
 * derived metrics after collection. getSystemBasicMetrics handles the non-key, non-CPU system
 * definitions, finds each one's response through the definition metadata, and passes a single
 * primitive to createMetric. createMetric picks a conversion by category, by a calculation tag or
 * by data type. getSystemCalculatedMetrics handles CPU definitions instead: it sums host-info
 * entries and averages per-CPU stats, walking nested "nestedStats"/"entries" objects with the
 * private dig helpers. postProcessMetrics works on a finished collection result, and the object
 * keeps no state of its own.
 */
package com.garterel.f5.bigip.helper

import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.f5.bigip.Constants
import com.garterel.f5.bigip.definition.resources.DeviceDefinition
import com.garterel.f5.bigip.definition.resources.NodeDefinition
import com.garterel.f5.bigip.definition.resources.SystemDefinition
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale

object MetricHelper {
    /**
     * The checks run in a fixed order: a MEMORY category wins over a "time_until" tag, which wins
     * over the data type. A memory value is divided by 1024 twice, so 2147483648 becomes 2048.0.
     */
    @Throws(ExUnoException::class)
    fun createMetric(metricDefinition: MetricDefinition, jsonPrimitive: JsonPrimitive): IMetric {
        try {
            return when {
                metricDefinition.category == ExUnoCategory.MEMORY.toString() -> metricDefinition.toMetric(
                    jsonPrimitive.asFloat / 1024 / 1024
                )

                // The primitive is read as epoch seconds, and the result is whole days from now
                // until then, truncated toward zero. An instant 36 hours ahead gives 1, and a past
                // instant gives a negative count.
                metricDefinition.getMetadata("calculation_tag") == "time_until" -> {
                    val expirationInstant = Instant.ofEpochSecond(jsonPrimitive.asLong);
                    val days = ChronoUnit.DAYS.between(Instant.now(), expirationInstant);
                    metricDefinition.toMetric(days.toFloat())
                }

                else -> when (metricDefinition.dataType) {
                    ExUnoDataType.BOOLEAN -> metricDefinition.toMetric(jsonPrimitive.asBoolean)
                    // COUNTER uses the same Long conversion as INTEGER, so a string such as "12.5"
                    // fails here and reaches the catch below.
                    ExUnoDataType.INTEGER, ExUnoDataType.COUNTER -> metricDefinition.toMetric(jsonPrimitive.asLong)
                    ExUnoDataType.FLOAT -> metricDefinition.toMetric(jsonPrimitive.asFloat)
                    else -> {
                        // Each piece between '-', '_' or ' ' gets its first letter uppercased:
                        // "up-and_running now" becomes "Up And Running Now". Consecutive
                        // separators leave empty pieces and so double spaces.
                        val value = if (metricDefinition.hasTag("normalize_string")) {
                            jsonPrimitive.asString.split('-', '_', ' ')
                                .joinToString(" ") { it.capitalize(Locale.ENGLISH) }
                        } else {
                            jsonPrimitive.asString
                        }

                        metricDefinition.toMetric(value)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a non-numeric or non-boolean string, is reported as a
            // type mismatch. Reading asString here throws again if the primitive has no string
            // form.
            throw ExUnoException("Mismatch between metric definition data type (${metricDefinition.dataType}) and JSON primitive (${jsonPrimitive.asString})")
        }
    }

    /**
     * A failure on one definition is logged and skipped, so the list can be shorter than the
     * definitions, or empty.
     */
    fun getSystemBasicMetrics(responses: Map<String, JsonObject>): List<IMetric> {
        val metrics = mutableListOf<IMetric>()

        // Filtering out the category cpu, because we perform custom metric collection for those
        SystemDefinition.DEFINITION.getNonKeyDefinitions().filter { it.category != ExUnoCategory.CPU.toString() }
            .forEach {
                ExUnoLogger.debug("Collecting metric: ${it.type}")
                // The cast sits outside the try, so a definition of another class ends the whole
                // call instead of being skipped.
                it as MetricDefinition
                // The metric's "metric_tag" names a SystemDefinition metadata key, and that key's
                // value is the key into responses. If the response is missing, the !! throws, and
                // the catch below handles it.
                try {
                    // For some reason, the system info API has all the data in the items array
                    val response =
                        responses[SystemDefinition.DEFINITION.getMetadata(it.getMetadata("metric_tag"))]!!
                            .getAsJsonArray("items").get(0).asJsonObject

                    // This allows a specific field to be used in the metric response if the depedent variables themselves have a different name
                    // If the json_key isnt there fall back to the metric's name
                    val metricResponse = response.getAsJsonPrimitive(
                        if (it.hasMetadata("json_key")) it.getMetadata("json_key")
                        else it.type
                    )
                    // If the key is missing, getAsJsonPrimitive returns null, which fails the
                    // non-null parameter check and ends in the catch.
                    metrics.add(createMetric(it, metricResponse))
                } catch (e: Exception) {
                    ExUnoLogger.error("Could not create metric: ${e.message} - skipping")
                }
            }

        return metrics
    }

    /**
     * Host-info sums are added before per-CPU averages. Each step yields an empty list when its
     * response is absent.
     */
    @Throws(InvalidValueException::class)
    fun getSystemCalculatedMetrics(responses: Map<String, JsonObject>): List<IMetric> {
        val metrics = mutableListOf<IMetric>()
        val metricDefinitions = SystemDefinition.DEFINITION.getNonKeyDefinitions()

        val cpuMetricDefinitions = metricDefinitions
            .filter { it.category == ExUnoCategory.CPU.toString() }

        metrics.addAll(calculateHostInfoMetrics(responses, cpuMetricDefinitions))
        metrics.addAll(calculateCpuInfoMetrics(responses, cpuMetricDefinitions))

        return metrics
    }

    private fun calculateHostInfoMetrics(
        responses: Map<String, JsonObject>,
        cpuMetricDefinitions: List<IMetricDefinition>
    ): List<IMetric> {
        // Host info is the more basic cpu stats and is not dependent on cpu information
        val hostInfoEndpoint = SystemDefinition.DEFINITION.getMetadata("host_info_request")
        // Only the first item's cpuInfo array is read. A missing response, items array or cpuInfo
        // returns an empty list.
        val hostInfos = responses[hostInfoEndpoint]?.getAsJsonArray("items")?.get(0)?.asJsonObject
            ?.getAsJsonArray("cpuInfo") ?: return listOf()

        val metrics = mutableListOf<IMetric>()

        cpuMetricDefinitions
            .filter { it.getMetadata("metric_tag") == "host_info_request" }
            .forEach { metricDef ->
                val jsonKey = metricDef.getMetadata("json_key") ?: metricDef.type

                // accumulating the sum of cpu count for all cpu info entries
                var valueSum = 0L
                // Entries with 4 and 4 give a sum of 8. A missing key or a non-numeric value
                // throws out of this method.
                hostInfos.forEach {
                    valueSum += it.asJsonObject.getAsJsonPrimitive(jsonKey).asLong
                }

                // Basic cpu info is not calculated as an average. the result is a sum of all entries in the nonKeyDefs
                metrics.add(metricDef.toMetric(valueSum))
            }
        return metrics
    }

    @Throws(InvalidValueException::class)
    private fun calculateCpuInfoMetrics(
        responses: Map<String, JsonObject>,
        cpuMetricDefinitions: List<IMetricDefinition>
    ): List<IMetric> {
        val cpuInfoEndpoint = SystemDefinition.DEFINITION.getMetadata("cpu_info_request")
        // The path walked is: entry, then nestedStats.entries, then keys containing "cpuInfo",
        // then nestedStats.entries (one child per CPU), then nestedStats.entries, then
        // "<json_key>"/"value".
        val cpuInfos = responses[cpuInfoEndpoint]?.getAsJsonObject("entries") ?: return listOf()

        val metrics = mutableListOf<IMetric>()

        cpuMetricDefinitions.
            filter { it.getMetadata("metric_tag") == "cpu_info_request" }.
            forEach { metricDef ->
            // Summing the informaiton from all of the cpu info entries, then calculating an average
            var infoSum = 0F
            var entryNumSum = 0
            cpuInfos.entrySet().forEach { entry ->
                entry.value.asJsonObject.digObject(
                    listOf("nestedStats", "entries")
                ).let { cpuInfoStats ->
                    cpuInfoStats.entrySet().filter { cpuStat -> cpuStat.key.contains("cpuInfo") }
                        .forEach { cpu ->
                            cpu.value.asJsonObject.digObject(
                                listOf("nestedStats", "entries")
                            ).entrySet().forEach { cpuIndex ->
                                val cpuInfoElement = cpuIndex.value.asJsonObject.digObject(
                                    listOf("nestedStats", "entries")
                                )

                                // digNumber throws UnexpectedTypeException if any step is not an
                                // object or the leaf is not a number. That aborts every CPU
                                // metric, not only this one.
                                infoSum += cpuInfoElement
                                    .digNumber(
                                        listOf(metricDef.getMetadata("json_key"), "value")
                                    ).toFloat()
                                entryNumSum++
                            }
                        }
                }
            }

            // The average is taken over every CPU entry seen, so 10, 20 and 30 give 60/3 = 20.0.
            // With no entries, the float division 0/0 gives NaN rather than throwing.
            val avgInfo = (infoSum / entryNumSum)
            metrics.add(metricDef.toMetric(avgInfo))
        }
        return metrics
    }

    // Digs along the path and expects a JSON object there, reporting a mismatch as UnexpectedTypeException
    private fun JsonObject.digObject(path: List<String>): JsonObject {
        // A missing JSON_TYPES mapping fails with UnsupportedTypeException before any digging
        // happens.
        val expectedType = JSON_TYPES[JsonObject::class]
            ?: throw UnsupportedTypeException(JsonObject::class.toString())
        val element = digElement(path, emptyList())
        try {
            // asJsonObject throws IllegalStateException for non-object elements, and that is
            // rethrown here with the path for context.
            return element.asJsonObject
        } catch (e: IllegalStateException) {
            throw UnexpectedTypeException(element, expectedType, path)
        }
    }

    // Digs along the path and expects a JSON number there, reporting a mismatch as UnexpectedTypeException
    private fun JsonObject.digNumber(path: List<String>): Number {
        val expectedType = JSON_TYPES[Number::class]
            ?: throw UnsupportedTypeException(Number::class.toString())
        val element = digElement(path, emptyList())
        val primitive = try {
            element.asJsonPrimitive
        } catch (e: IllegalStateException) {
            throw UnexpectedTypeException(element, expectedType, path)
        }
        // A string primitive such as "12" is rejected here instead of being parsed.
        if (!primitive.isNumber) {
            throw UnexpectedTypeException(element, expectedType, path)
        }
        return primitive.asNumber
    }

    /**
     * Takes the first variable that has a value and the name "pool__pool_to_use", and keeps the
     * text after its last '/': "/Common/web_pool" gives "web_pool". No match, or no variables
     * array, gives "".
     */
    fun getApplicationPoolValue(item: JsonElement): String {
        return item.asJsonObject.getAsJsonArray("variables")
            ?.firstOrNull {
                it.asJsonObject.has("value")
                    && it.asJsonObject.has("name")
                    && it.asJsonObject.get("name").asString == "pool__pool_to_use"
            }
            ?.let {
                it.asJsonObject.get("value").asString.substringAfterLast("/")
            } ?: ""
    }

    /**
     * This must run after collection, because it reads hostname and FQDN metrics already stored on
     * resources.
     */
    @Throws(ExUnoException::class)
    fun postProcessMetrics(collectionResult: ExUnoCollectionResult) {
        createShortNameMetrics(collectionResult)
    }


    /**
     * The regex deletes everything from the first dot, so "lb01.corp.local" becomes "lb01" and a
     * dotless name stays unchanged. Devices read "hostname", while nodes read Constants.FQDN.
     */
    @Throws(ExUnoException::class)
    private fun createShortNameMetrics(collectionResult: ExUnoCollectionResult){
        // Create device short name
        collectionResult.getResourcesWithMetricType(DeviceDefinition.DEFINITION.type,"hostname").forEach {
            (it as ExUnoResource).addMetric(DeviceDefinition.DEFINITION.toMetric(Constants.SHORT_NAME, it.getMetricStringValue("hostname").replace("\\..*".toRegex(), "")))
        }

        // Create node short name
        collectionResult.getResourcesWithMetricType(NodeDefinition.DEFINITION.type,Constants.FQDN).forEach {
            (it as ExUnoResource).addMetric(NodeDefinition.DEFINITION.toMetric(Constants.SHORT_NAME, it.getMetricStringValue(Constants.FQDN).replace("\\..*".toRegex(), "")))
        }
    }

    /**
     * Drops the query part after the last '?': "/pool/a?expand=true" gives "/pool/a", and a link
     * without '?' is returned whole.
     */
    fun getSelfLinkValue(item: JsonElement): String
    {
        return item.asJsonObject.get(Constants.SELF_LINK).asString.substringBeforeLast("?")
    }
}
