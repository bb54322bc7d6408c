// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResource
import java.util.Properties

/**
 * Describes one resource kind: its type, its metadata and its metric definitions.
 */
class ResourceDefinition(val type: String, val description: String) {
    private val metadata = Properties()
    val metricDefinitions = mutableListOf<IMetricDefinition>()

    fun withMetadata(values: Map<String, String>): ResourceDefinition = apply { metadata.putAll(values) }

    fun withMetricDefinitions(vararg definitions: IMetricDefinition): ResourceDefinition =
        apply { metricDefinitions.addAll(definitions) }

    @JvmName("withMetricDefinitionArray")
    fun withMetricDefinitions(definitions: Array<IMetricDefinition>): ResourceDefinition =
        apply { metricDefinitions.addAll(definitions) }

    // A missing key gives null, as the host's definitions do
    fun getMetadata(key: String) = metadata.getProperty(key)

    fun hasMetadata(key: String): Boolean = metadata.containsKey(key)

    fun getNonKeyDefinitions(): List<IMetricDefinition> = metricDefinitions.filterNot { it.isKey }

    fun getMetricDefinition(type: String): IMetricDefinition =
        metricDefinitions.firstOrNull { it.type == type }
            ?: throw DefinitionNotFoundException("Resource ${this.type} has no metric $type")

    fun toMetric(type: String, value: Any?): IMetric = getMetricDefinition(type).toMetric(value)

    fun toResource(name: String, metrics: List<IMetric>): IResource {
        val keys = metricDefinitions.filter { it.isKey }.map { it.type }
        if (keys.any { key -> metrics.none { it.type == key } }) {
            throw KeyNotSpecifiedException("Resource $name of type $type has no value for its key $keys")
        }
        return ExUnoResource(type, name, metrics)
    }
}
