// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.definition

class TestResultDefinition(val type: String, val label: String)

/**
 * The kinds of result a connection test reports.
 */
interface ITestConnectionResultDefinition {
    val testResults: List<TestResultDefinition>
}

class TestConnectionResultDefinition : ITestConnectionResultDefinition {
    override val testResults = mutableListOf<TestResultDefinition>()

    fun withTestResult(definition: TestResultDefinition) = apply { testResults.add(definition) }
}
