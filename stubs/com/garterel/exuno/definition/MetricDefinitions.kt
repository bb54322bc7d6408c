// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.definition

/**
 * Serves the calls that name a value type, MetricDefinition<String>(..); the data type itself is
 * set by the builder calls.
 */
@Suppress("UNUSED_TYPE_PARAMETER")
fun <T> MetricDefinition(type: String, label: String): MetricDefinition = MetricDefinition(type, label)
