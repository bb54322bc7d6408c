// Stand-in for the monitoring host's SDK (com.garterel.exuno): the host's log, written to standard error.
package com.garterel.exuno.logging

object ExUnoLogger {
    // Debug lines are written only when the system property exuno.debug is true
    private val DEBUG = System.getProperty("exuno.debug").toBoolean()

    fun debug(message: String) {
        if (DEBUG) System.err.println("DEBUG $message")
    }

    fun warn(message: String) = System.err.println("WARN  $message")

    fun error(message: String) = System.err.println("ERROR $message")
}
