// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.result

class Relationship(val parent: IResource, val child: IResource)

interface ICollectionResult {
    val resources: List<IResource>
    val relationships: List<Relationship>
}

class ExUnoCollectionResult : ICollectionResult {
    override val resources = mutableListOf<IResource>()
    override val relationships = mutableListOf<Relationship>()

    fun addResource(resource: IResource) {
        resources.add(resource)
    }

    fun addResources(newResources: List<IResource>) {
        resources.addAll(newResources)
    }

    fun addRelationship(relationship: Relationship) {
        relationships.add(relationship)
    }

    fun getResourcesOfType(type: String): List<IResource> = resources.filter { it.type == type }

    fun getResourcesWithMetricType(type: String, metricType: String): List<IResource> =
        getResourcesOfType(type).filter { it.hasMetric(metricType) }
}

interface ITestResult {
    val type: String
    val label: String
    val passed: Boolean
    val message: String?
}

class ExUnoTestResult(
    override val type: String,
    override val label: String,
    override val passed: Boolean,
    override val message: String? = null
) : ITestResult

/**
 * A connection test's outcome: critical results decide whether it passed, non-critical ones only
 * inform.
 */
interface ITestConnectionResult {
    val criticalResults: List<ITestResult>
    val nonCriticalResults: List<ITestResult>

    fun passed(): Boolean = criticalResults.all { it.passed }
}

class ExUnoTestConnectionResult(
    critical: List<ITestResult> = emptyList(),
    nonCritical: List<ITestResult> = emptyList()
) : ITestConnectionResult {
    override val criticalResults = critical.toMutableList()
    override val nonCriticalResults = nonCritical.toMutableList()

    constructor(result: ITestConnectionResult) : this(result.criticalResults, result.nonCriticalResults)

    constructor(result: ITestResult) : this(listOf(result))

    fun addAllResults(result: ITestConnectionResult) {
        criticalResults.addAll(result.criticalResults)
        nonCriticalResults.addAll(result.nonCriticalResults)
    }

    fun addCriticalResult(result: ITestResult) {
        criticalResults.add(result)
    }

    fun hasCriticalResult(type: String): Boolean = criticalResults.any { it.type == type }
}
