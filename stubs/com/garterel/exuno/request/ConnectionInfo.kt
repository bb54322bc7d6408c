// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.request

import com.garterel.exuno.common.KeyNotSpecifiedException

/**
 * The connection settings the host hands to the collector, each a name and its text value.
 */
class ConnectionInfo(val values: Map<String, String>) {
    fun get(name: String): String = values[name] ?: throw KeyNotSpecifiedException("No value for $name")

    fun getBoolean(name: String, default: Boolean): Boolean = values[name]?.toBoolean() ?: default

    fun getInteger(name: String): Int = get(name).toInt()
}
