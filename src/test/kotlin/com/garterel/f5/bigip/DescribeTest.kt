/*
 * Checks the collector's self-description without contacting any device: its type, the connection
 * form's parameters in order, the port default for each SSL mode, the test result types and the
 * size of the collection model.
 */
package com.garterel.f5.bigip

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DescribeTest {
    private val collector = DataCollector()

    @Test
    fun `describes itself, its connection form, test results and collection model`() {
        assertEquals("f5_bigip", collector.getCollectorType())
        val form = collector.describeConnectionInfo()
        assertEquals(
            listOf("host", "port", "username", "password", "ssl_config", "exclude_nodes_and_pool_members",
                "exclude_relationships", "connection_timeout", "max_concurrent_requests", "authentication_method"),
            form.parameters.map { it.name })
        // The port's default follows the SSL mode
        assertEquals("443", form.withDefaults(mapOf("ssl_config" to "No SSL"))["port"])
        // With no ssl_config given, withDefaults fills the SSL mode first and then the port from
        // it, so the form's default SSL mode must map to 8443.
        assertEquals("8443", form.withDefaults(emptyMap())["port"])
        assertEquals(listOf("can_log_in", "request_endpoint", "physical_device", "virtual_device"),
            collector.describeTestConnectionResult().testResults.map { it.type })
        val collection = collector.describeCollectionResult()
        assertEquals(13, collection.resourceDefinitions.size)
        assertEquals(16, collection.relationshipDefinitions.size)
        // 13 definitions with 13 distinct types means no resource type is defined twice.
        assertEquals(13, collection.resourceDefinitions.map { it.type }.toSet().size)
    }
}
