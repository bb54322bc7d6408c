/*
 * Turns connection settings into an HttpClient on a given Vertx instance, reading the timeout, TLS
 * verification and concurrency limit once at construction.
 */
package com.garterel.f5.bigip.client

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.f5.bigip.Constants
import com.garterel.vertxuno.HttpClient
import com.garterel.vertxuno.TlsVerificationPolicy
import io.vertx.core.Vertx
import java.time.Duration

class HttpClientCreator(connectionInfo: ConnectionInfo) {
    /**
     * connection_timeout is in whole seconds; a non-numeric value makes toLong throw at
     * construction.
     */
    private val TIMEOUT = Duration.ofSeconds(connectionInfo.get("connection_timeout").toLong())
    /**
     * Certificates are verified only when ssl_config is exactly "Verify"; every other value, "No
     * SSL" included, maps to NoVerify.
     */
    private val TLS_VERIFICATION_POLICY = when (connectionInfo.get("ssl_config") == "Verify") {
        true -> TlsVerificationPolicy.Verify
        false -> TlsVerificationPolicy.NoVerify
    }
    private val MAX_CONCURRENT_REQUESTS = connectionInfo.getInteger(Constants.MAX_CONCURRENT_REQUESTS)

    fun createHttpClient(vertx: Vertx): HttpClient {
        return HttpClient(vertx, TIMEOUT, MAX_CONCURRENT_REQUESTS, TLS_VERIFICATION_POLICY)
    }
}
