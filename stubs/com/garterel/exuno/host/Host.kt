// Stand-in for the monitoring host: loads the collector and runs one of its operations from the
// command line, as `<operation> [name=value ...]`.
package com.garterel.exuno.host

import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ITestConnectionResult
import kotlin.system.exitProcess

const val COLLECTOR_CLASS = "com.garterel.f5.bigip.DataCollector"

fun main(args: Array<String>) {
    val collector = Class.forName(COLLECTOR_CLASS).getDeclaredConstructor().newInstance() as ISelfDescribingDataCollector
    val values = args.drop(1).associate { it.substringBefore('=') to it.substringAfter('=', "") }
    // As the host's form does, each optional parameter left out takes its declared default
    val connectionInfo = ConnectionInfo(collector.describeConnectionInfo().withDefaults(values))
    when (args.firstOrNull()) {
        "describe" -> describe(collector)
        "validate" -> exitProcess(if (printResults(collector.validateConnectionInfo(connectionInfo))) 0 else 1)
        "test", "collect" -> {
            // The host validates first and stops on a failure
            if (!printResults(collector.validateConnectionInfo(connectionInfo))) exitProcess(1)
            if (args[0] == "test") {
                exitProcess(if (printResults(collector.testConnection(connectionInfo))) 0 else 1)
            }
            collect(collector, connectionInfo)
        }
        else -> {
            System.err.println("usage: describe | validate | test | collect [name=value ...]")
            exitProcess(2)
        }
    }
    exitProcess(0)
}

private fun describe(collector: ISelfDescribingDataCollector) {
    println("type: ${collector.getCollectorType()}")
    println("label: ${collector.getCollectorLabel()}")
    println("description: ${collector.getCollectorDescription()}")
    println("version: ${collector.getCollectorVersion()}")
    println("endpoint: ${collector.getEndpointDescription()}")
    println("connection parameters:")
    collector.describeConnectionInfo().parameters.forEach {
        val default = if (it.optional) "optional, default ${it.default}" else "required"
        println("  ${it.name} (${it.label}${it.group?.let { group -> ", group $group" } ?: ""}): $default" +
                (if (it.sensitive) ", sensitive" else ""))
    }
    println("test results:")
    collector.describeTestConnectionResult().testResults.forEach { println("  ${it.type} (${it.label})") }
    val collection = collector.describeCollectionResult()
    println("resource kinds (${collection.resourceDefinitions.size}):")
    collection.resourceDefinitions.forEach {
        println("  ${it.type} (${it.description}): ${it.metricDefinitions.size} metrics")
    }
    println("relationship kinds (${collection.relationshipDefinitions.size}):")
    collection.relationshipDefinitions.forEach { println("  ${it.parentType} -> ${it.childType}") }
}

// Prints each result and tells whether every critical one passed
private fun printResults(result: ITestConnectionResult): Boolean {
    (result.criticalResults + result.nonCriticalResults).forEach {
        println("${it.type}: ${if (it.passed) "passed" else "failed"}${it.message?.let { message -> " - $message" } ?: ""}")
    }
    return result.passed()
}

private fun collect(collector: ISelfDescribingDataCollector, connectionInfo: ConnectionInfo) {
    val result = collector.collect(connectionInfo)
    result.resources.forEach { resource ->
        println("${resource.type} ${resource.name}")
        resource.metrics.forEach { println("  ${it.type} = ${it.stringValue}") }
    }
    result.relationships.forEach {
        println("${it.parent.type}:${it.parent.name} -> ${it.child.type}:${it.child.name}")
    }
    println("${result.resources.size} resources, ${result.relationships.size} relationships")
}
