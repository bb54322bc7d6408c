/*
 * Builds BIG-IP module resources from a raw provisioning stats response and attaches per-module
 * stat metrics to them. addModuleStats takes the stats entry from the response map and splits its
 * raw text into lines. It reads column positions from the header row, then turns each data row
 * into a map of floats keyed by the lowercased module name. Next it adds fixed Host and TMOS
 * resources, and finally matches each resource of the module type in the collection to that map by
 * lowercased name to add cpu, memory, host_memory and disk metrics.
 */
package com.garterel.f5.bigip.helper

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResource
import com.garterel.f5.bigip.Constants
import com.garterel.f5.bigip.definition.resources.ModuleDefinition
import com.google.gson.JsonObject

object ModuleHelper {

    /**
     * Parses the module stats response and adds the Host and TMOS module resources with their stat metrics.
     */
    @Throws(ExUnoException::class)
    fun addModuleStats(
        collectionResult: ExUnoCollectionResult,
        responseMap: Map<String, JsonObject>,
        connectionInfo: ConnectionInfo
    ) {
        // Without an entry under the stats_request metadata key nothing is added at all, not even
        // the Host and TMOS resources.
        if (!responseMap.containsKey(ModuleDefinition.DEFINITION.getMetadata("stats_request"))) return

        val individualStats = parseStats(responseMap[ModuleDefinition.DEFINITION.getMetadata("stats_request")]!!)
        val statsMap = getStatResourceMap(individualStats)

        val hostname = connectionInfo.get("host")
        val hostLink = "https://$hostname/mgmt/tm/cloud/sys/host-info-stat"
        val tmosLink = "https://$hostname/mgmt/tm/cloud/sys/tmm-stat"

        collectionResult.addResource(createModule(hostLink, "Host"))
        collectionResult.addResource(createModule(tmosLink, "TMOS"))

        // This has to run after the two addResource calls, because it only fills resources already
        // in the collection; "Host" and "TMOS" match rows named host and tmos after lowercasing.
        createModuleStatMetrics(collectionResult, statsMap)
    }

    private fun parseStats(response: JsonObject): List<String> {
        // apiAnonymous inside apiRawValues is a large string containing the stats, one row on each line
        return if ((response.has("apiRawValues") && response.getAsJsonObject("apiRawValues").has("apiAnonymous"))) {
            // If either object is absent, the result is an empty list, which produces no indices,
            // no rows and an empty stats map.
            response.getAsJsonObject("apiRawValues").getAsJsonPrimitive("apiAnonymous").asString.split("\n")
        } else {
            listOf()
        }
    }

    @Throws(DefinitionNotFoundException::class, InvalidValueException::class, KeyNotSpecifiedException::class)
    private fun createModule(link: String, name: String): IResource {
        val metricList = mutableListOf<IMetric>()

        metricList.add(ModuleDefinition.DEFINITION.getMetricDefinition(Constants.SELF_LINK).toMetric(link))
        metricList.add(ModuleDefinition.DEFINITION.getMetricDefinition(ModuleDefinition.NAME).toMetric(name))
        metricList.add(ModuleDefinition.DEFINITION.getMetricDefinition(ModuleDefinition.KIND).toMetric("tm:sys:provision:provisionstate"))

        return ModuleDefinition.DEFINITION.toResource(name, metricList)
    }

    @Throws(ExUnoException::class)
    private fun createModuleStatMetrics(collectionResult: ExUnoCollectionResult, statsMap: Map<String, Map<String, Float>>) {
        collectionResult.getResourcesOfType(ModuleDefinition.DEFINITION.type)
            .filter { statsMap.containsKey(it.name.lowercase()) }
            .forEach {
                // The filter above guarantees the key is present here.
                val statsMapResult = statsMap[it.name.lowercase()]!!
                (it as ExUnoResource).addMetrics(getMetricsFromMap(statsMapResult))
            }
    }

    @Throws(ExUnoException::class)
    private fun getMetricsFromMap(statsMap: Map<String, Float>) : List<IMetric> {
        val metricList = mutableListOf<IMetric>()
        val statsList = listOf("cpu", "memory", "host_memory", "disk")

        statsList.forEach {
            // When the metric definition has json_key metadata, that value is the stats map key;
            // otherwise the stat name is used, and a stat absent from the map is passed as null.
            val statKey = ModuleDefinition.DEFINITION.getMetricDefinition(it).getMetadata("json_key") ?: it
            metricList.add(ModuleDefinition.DEFINITION.toMetric(it, statsMap[statKey]))
        }

        return metricList
    }

    private fun getStatResourceMap(individualStats: List<String>): Map<String, Map<String, Float>> {
        val indices = getStatIndices(individualStats)

        // Drops blank lines, the header row, the sys::provision title line and dash separator
        // lines, leaving only data rows.
        val filteredRows = individualStats
            .map { it.lowercase() }
            .filter{ it.isNotEmpty() && !it.isBlank() && !it.startsWith("module") && !it.startsWith("sys::provision") && !it.startsWith("-------") }

        val resourceStatMap = HashMap<String, Map<String, Float>>()

        filteredRows.forEach {
            // Cells are separated by runs of spaces, so empty pieces are removed to keep positions
            // aligned with the header indices.
            val stats = it.split(" ").filter { stat -> stat.isNotEmpty() }

            // If no header row was found, the index lookup fails with a NullPointerException; a
            // column missing from the header gives -1 and indexing throws, and a non-numeric cell
            // makes toFloat throw.
            val moduleName = stats[indices["module"]!!]
            val statsMap = hashMapOf<String, Float>()
            listOf("cpu", "memory", "host_memory", "disk").forEach { stat ->
                statsMap[stat] = stats[indices[stat]!!].toFloat()
            }

            // A later row with the same module name replaces the earlier one.
            resourceStatMap[moduleName] = statsMap
        }

        return resourceStatMap
    }

    /**
     * Finds the index of the requested columns within the provided stats, parsed from the header row starting with 'module'
     */
    private fun getStatIndices(individualStats: List<String>): Map<String, Int> {
        val indicesMap = HashMap<String, Int>()
        val statColumns = individualStats.firstOrNull { it.lowercase().startsWith("module") }
        if (statColumns != null) {
            // Header tokens containing a parenthesis are skipped, so they take no position in the
            // column count.
            val splitStats = statColumns.split(" ")
                .filter { it.isNotEmpty() && !it.contains("(") }
                .map { it.lowercase() }
            listOf("module", "cpu", "memory", "host_memory", "disk").forEach {
                // Header names use hyphens where the keys use underscores. For example, the header
                // "module cpu memory host-memory disk" gives module 0, cpu 1, memory 2,
                // host_memory 3 and disk 4, and an unfound name gives -1.
                indicesMap[it] = splitStats.indexOf(it.replace("_", "-"))
            }
        }

        return indicesMap
    }

}
