/*
 * Runs testConnection against a BigIpStandIn and checks each test result's passed flag and
 * message. results joins the critical and non-critical lists into one map keyed by result type.
 * The PER_CLASS lifecycle shares one HTTPS server across the tests, closed in stop. The plain-HTTP
 * case starts its own server on a minimal data file.
 */
package com.garterel.f5.bigip

import com.garterel.standin.BigIpStandIn
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import java.io.File

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TestConnectionTest {
    private val standIn: Pair<BigIpStandIn, Int> = startStandIn()

    @AfterAll
    fun stop() = standIn.first.close()

    /**
     * associate keeps the last entry for a repeated type, so a type present in both lists would
     * show its non-critical result.
     */
    private fun results(port: Int, vararg settings: Pair<String, String>): Map<String, Pair<Boolean, String?>> =
        DataCollector().testConnection(connectionInfo(port, *settings))
            .let { it.criticalResults + it.nonCriticalResults }
            .associate { it.type to (it.passed to it.message) }

    @Test
    fun `a good login passes and tells the sample's Z100 for a virtual device`() {
        val results = results(standIn.second)
        assertEquals(mapOf("can_log_in" to true, "request_endpoint" to true, "physical_device" to false,
            "virtual_device" to true), results.mapValues { it.value.first })
    }

    @Test
    fun `a refused login gives can_log_in false with the device's message`() {
        // The whole map is compared, so a refused login must produce only the can_log_in result,
        // carrying the device's message.
        assertEquals(mapOf("can_log_in" to (false to "Authentication failed.")),
            results(standIn.second, "password" to "wrong"))
    }

    @Test
    fun `basic authentication passes`() {
        // If request_endpoint is absent, the safe call gives null and the assertion against true
        // fails.
        assertEquals(true, results(standIn.second, "authentication_method" to "Basic")["request_endpoint"]?.first)
    }

    @Test
    fun `verify refuses the self-signed certificate`() {
        // getValue throws when can_log_in is absent, so the result must exist as well as fail.
        assertFalse(results(standIn.second, "ssl_config" to "Verify").getValue("can_log_in").first)
    }

    @Test
    fun `no SSL reaches a plain HTTP device, and another platform is physical`(@TempDir dir: File) {
        val data = File(dir, "physical.json").apply {
            // Only the provision stats and device endpoints are served; the platform ID differs
            // from the sample's Z100.
            writeText("""{"/mgmt/tm/sys/provision/stats": {}, "/mgmt/tm/cm/device": {"items": [{"platformId": "D110"}]}}""")
        }
        val (plain, port) = startStandIn(data, ssl = false)
        plain.use {
            val results = results(port, "ssl_config" to "No SSL")
            // Both lists follow the same fixed order of types, so each passed flag is matched to
            // its named check.
            assertEquals(listOf(true, true, true, false), listOf("can_log_in", "request_endpoint", "physical_device",
                "virtual_device").map { results.getValue(it).first })
        }
    }
}
