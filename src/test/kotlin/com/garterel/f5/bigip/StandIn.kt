package com.garterel.f5.bigip

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.standin.BigIpStandIn
import java.io.File

/**
 * A relative path resolves against the working directory, so the tests must run from the project
 * root.
 */
val SAMPLE_DATA = File("stubs/bigip-sample.json")

/** Starts the BIG-IP stand-in on a free port of this machine; returns it and its port. */
fun startStandIn(data: File = SAMPLE_DATA, ssl: Boolean = true): Pair<BigIpStandIn, Int> =
    BigIpStandIn(data, ssl = ssl).let { it to it.start(0) }

/** Settings for the stand-in at port, with the form's defaults filled in as the host does. */
fun connectionInfo(port: Int, vararg settings: Pair<String, String>): ConnectionInfo =
    ConnectionInfo(DataCollector().describeConnectionInfo().withDefaults(
        mapOf("host" to "localhost", "port" to "$port", "username" to "admin", "password" to "admin") + settings))
