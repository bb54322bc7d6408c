/*
 * Checks validateConnectionInfo on settings that first have the form's defaults filled in, as the
 * host does. Each case starts from the good map with overrides or removals. failures returns, in
 * order, the types of the critical results that did not pass.
 */
package com.garterel.f5.bigip

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ITestConnectionResult
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ValidateTest {
    private val collector = DataCollector()
    /**
     * Only the required parameters are given; port, SSL mode and the rest come from the defaults.
     */
    private val good = mapOf("host" to "bigip.example.com", "username" to "admin", "password" to "secret")

    private fun validate(values: Map<String, String>): ITestConnectionResult =
        collector.validateConnectionInfo(ConnectionInfo(collector.describeConnectionInfo().withDefaults(values)))

    private fun failures(values: Map<String, String>) =
        validate(values).criticalResults.filterNot { it.passed }.map { it.type }

    @Test
    fun `good settings pass`() {
        assertTrue(validate(good).passed())
        // An IPv4 address together with Verify mode must also pass.
        assertEquals(emptyList<String>(), failures(good + mapOf("host" to "10.1.2.3", "ssl_config" to "Verify")))
        // An IPv6 literal must be accepted as a host.
        assertEquals(emptyList<String>(), failures(good + ("host" to "fe80::1")))
    }

    @Test
    fun `each bad parameter gives one failure naming it`() {
        // One bad value for each of six parameters, each failing in a different way: out of range,
        // zero, not in the enum, or not a boolean.
        val result = validate(good + mapOf("port" to "70000", "connection_timeout" to "0",
            "authentication_method" to "Digest", "exclude_nodes_and_pool_members" to "yes",
            "ssl_config" to "Sometimes", "max_concurrent_requests" to "many"))
        // The expected order is the form's parameter order, not the order of the map above.
        assertEquals(listOf("port", "ssl_config", "exclude_nodes_and_pool_members", "connection_timeout",
            "max_concurrent_requests", "authentication_method"), result.criticalResults.map { it.type })
        // The !! throws if a failure carries no message, so each failure must have one that names
        // its parameter.
        assertTrue(result.criticalResults.all { !it.passed && it.message!!.contains(it.type) })
        // Map minus removes the keys, and withDefaults does not refill required parameters, so
        // both are reported as missing.
        assertEquals(listOf("host", "password"), failures(good - "host" - "password"))
        // The underscore and "!" keep this from being a valid host name.
        assertEquals(listOf("host"), failures(good + ("host" to "bad_host!")))
        // 300 is over 255, so this is not an IPv4 address, and its all-digit last label rules out
        // a name.
        assertEquals(listOf("host"), failures(good + ("host" to "10.0.0.300")))
    }

    @Test
    fun `booleans are lower-cased before the check`() {
        // Upper-case "TRUE" must give no failure.
        assertEquals(emptyList<String>(), failures(good + ("exclude_relationships" to "TRUE")))
    }
}
