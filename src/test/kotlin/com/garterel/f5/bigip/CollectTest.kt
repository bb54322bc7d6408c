/*
 * Runs DataCollector.collect end to end against a BigIpStandIn that serves SAMPLE_DATA on a free
 * local port. It then checks the result against the collector's own model from
 * describeCollectionResult. The PER_CLASS lifecycle builds one instance for all tests, so the
 * server started in the field initializer and the lazily fetched collection are shared by every
 * test, and stop closes the server once at the end. Tests that need other settings call collect
 * with extra pairs, which connectionInfo lays over the host, port and credentials. One test starts
 * its own server on a modified copy of the sample data.
 */
package com.garterel.f5.bigip

import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource
import com.google.gson.JsonParser
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit

@Timeout(60)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CollectTest {
    /**
     * The pair holds the running server and the port it bound. Passing port 0 lets the system
     * choose a free port, so parallel runs on one machine do not collide.
     */
    private val standIn = startStandIn()
    private val definition = DataCollector().describeCollectionResult()
    /**
     * The default collection is made on first use and then reused, so all the tests that read it
     * cost a single collect call.
     */
    private val collection by lazy { collect() }

    @AfterAll
    fun stop() = standIn.first.close()

    private fun collect(vararg settings: Pair<String, String>): ICollectionResult =
        DataCollector().collect(connectionInfo(standIn.second, *settings))

    /**
     * single throws when no resource matches or more than one does, so each lookup also asserts
     * that the type and name pair is unique.
     */
    private fun resource(type: String, name: String): IResource =
        collection.resources.single { it.type == type && it.name == name }

    private fun metric(type: String, name: String, metric: String): String? =
        resource(type, name).getMetricStringValue(metric)

    @Test
    fun `one collection holds every resource kind and every relationship kind`() {
        // Both sides are sets, so this proves that every defined kind appears at least once and
        // that no undefined kind appears; it does not check how many of each there are.
        assertEquals(definition.resourceDefinitions.map { it.type }.toSet(), collection.resources.map { it.type }.toSet())
        assertEquals(definition.relationshipDefinitions.map { it.parentType to it.childType }.toSet(),
            collection.relationships.map { it.parent.type to it.child.type }.toSet())
        // Device groups reach their devices through devicesReference; applications reach their
        // virtual servers through appService
        assertTrue(collection.relationships.any { it.parent.name == "dg_failover" && it.child.name == "bigip2.example.com" })
        assertTrue(collection.relationships.any { it.parent.name == "myapp" && it.child.name == "web_vs" })
        // List equality, so the nodes must come back exactly as node1, node2, node3, in that order
        // and with no others.
        assertEquals(listOf("node1", "node2", "node3"), collection.resources.filter { it.type == "node" }.map { it.name })
    }

    @Test
    fun `metrics are computed from the device's answers`() {
        val system = collection.resources.single { it.type == "big_ip_system" }.name
        // The system's name is built from host and port; port 50123, for example, gives "System -
        // localhost:50123".
        assertEquals("System - localhost:${standIn.second}", system)
        assertEquals("2048.0", metric("big_ip_system", system, "memoryUsed"))
        assertEquals("2500", metric("big_ip_system", system, "idle"))
        assertEquals("85.0", metric("big_ip_system", system, "cpuAvgIdle"))
        // The expected value is the whole days from now to that instant, which ChronoUnit
        // truncates. The tolerance of 1 allows for truncation and for the clock passing midnight
        // during the run.
        val days = ChronoUnit.DAYS.between(Instant.now(), Instant.ofEpochSecond(1893456000)).toFloat()
        assertEquals(days, metric("ssl-certificate", "default.crt", "expirationDate")!!.toFloat(), 1f)
        // 5000000000 is above Int's maximum of 2147483647, so this also shows the counter is not
        // cut down to 32 bits.
        assertEquals("5000000000", metric("virtual_server", "web_vs", "clientside.bitsIn"))
        assertEquals("40.0", metric("module", "TMOS", "cpu"))
        assertEquals("5.0", metric("module", "ltm", "cpu"))
        assertEquals("web3", metric("node", "node3", "shortName"))
        assertEquals("Available", metric("pool_member", "node1:80", "status.availabilityState"))
        assertEquals("5", metric("gtm_pool_member", "server1:vs1", "preferred"))
        assertEquals("https://localhost/mgmt/tm/ltm/pool/~Common~web_pool",
            metric("pool", "web_pool", "selfLink"))
    }

    @Test
    fun `each device reads its own device-group entry, and an entry without a hostname is skipped`(@TempDir dir: File) {
        val data = JsonParser.parseString(SAMPLE_DATA.readText()).asJsonObject
        // JsonObject.add replaces any existing member under that key, so the sample's device-group
        // answer is swapped for one with three devices, the middle one without a hostname.
        data.add("/mgmt/tm/cloud/cm/device-group", JsonParser.parseString("""{"items": [{"name": "dg_failover",
            "selfLink": "https://localhost/mgmt/tm/cloud/cm/device-group/~Common~dg_failover?ver=13.1.1", "devices": [
            {"hostname": "bigip1.example.com", "memberSyncState": "in-sync"}, {"name": "no_hostname"},
            {"hostname": "bigip2.example.com", "memberSyncState": "changes-pending"}]}]}"""))
        // The file lives in the JUnit temp directory, which is removed after the test; this server
        // is separate from the shared one.
        val (cloud, port) = startStandIn(File(dir, "cloud.json").apply { writeText(data.toString()) })
        // use closes this server even when an assertion throws.
        cloud.use {
            val result = DataCollector().collect(connectionInfo(port))
            // The map has two entries, so the entry without a hostname must yield no device. The
            // sync states must come out as "In Sync" and "Changes Pending".
            assertEquals(mapOf("bigip1.example.com" to "In Sync", "bigip2.example.com" to "Changes Pending"),
                result.resources.filter { it.type == "device" }.associate { it.name to it.getMetricStringValue("syncState") })
            // List equality, so the relationships keep the order of the devices array.
            assertEquals(listOf("bigip1.example.com", "bigip2.example.com"),
                result.relationships.filter { it.parent.name == "dg_failover" }.map { it.child.name })
        }
    }

    @Test
    fun `excluding nodes and pool members leaves them out`() {
        val types = collect(Constants.EXCLUDE_NODES_AND_POOL_MEMBERS to "true").resources.map { it.type }.toSet()
        // The expected set is every defined kind minus the three member kinds.
        assertEquals(definition.resourceDefinitions.map { it.type }.toSet() - setOf("node", "pool_member", "gtm_pool_member"),
            types)
    }

    @Test
    fun `excluding relationships leaves them out`() {
        val result = collect(Constants.EXCLUDE_RELATIONSHIPS to "true")
        assertEquals(emptyList<Any>(), result.relationships)
        // Only relationships are dropped: the resource count matches the default collection.
        assertEquals(collection.resources.size, result.resources.size)
    }
}
