// Stand-in for the small Vert.x HTTP wrapper (com.garterel.vertxuno), handing on to Vert.x WebClient.
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Vertx
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.core.http.RequestOptions
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.HttpResponse
import io.vertx.ext.web.client.WebClient
import io.vertx.ext.web.client.WebClientOptions
import java.net.InetSocketAddress
import java.time.Duration
import java.util.logging.Logger

class AbsoluteUri(val address: InetSocketAddress, val path: String, val useSsl: Boolean) {
    override fun toString(): String = "${if (useSsl) "https" else "http"}://${address.hostString}:${address.port}$path"
}

class Header(val name: String, val value: String, val sensitive: Boolean)

/** The parts of an exchange that a request writes to the debug log. */
enum class LogDetail { REQUEST_HEADERS, REQUEST_BODY, RESPONSE_HEADERS, RESPONSE_BODY }

enum class TlsVerificationPolicy {
    /** The JVM's trust store and a host-name check. */
    Verify,
    /** Any certificate is trusted. */
    NoVerify
}

class HttpClient(
    vertx: Vertx,
    private val timeout: Duration,
    maxConcurrentRequests: Int,
    tlsVerificationPolicy: TlsVerificationPolicy
) {
    private val client = WebClient.create(
        vertx, WebClientOptions()
            .setConnectTimeout(timeout.toMillis().toInt())
            .setMaxPoolSize(maxConcurrentRequests)
            .setTrustAll(tlsVerificationPolicy == TlsVerificationPolicy.NoVerify)
            .setVerifyHost(tlsVerificationPolicy == TlsVerificationPolicy.Verify)
    )

    /** A response whose status is outside 2xx. */
    class UnexpectedStatusCodeException(val response: HttpResponse<Buffer>) :
        RuntimeException("Unexpected status code ${response.statusCode()} ${response.statusMessage()}")

    fun request(
        method: HttpMethod,
        uri: AbsoluteUri,
        body: JsonObject? = null,
        headers: List<Header> = emptyList(),
        logDetails: Set<LogDetail> = emptySet()
    ): Future<HttpResponse<Buffer>> {
        val options = RequestOptions().setMethod(method).setHost(uri.address.hostString).setPort(uri.address.port)
            .setURI(uri.path).setSsl(uri.useSsl)
        val request = client.request(method, options).timeout(timeout.toMillis())
        headers.forEach { request.putHeader(it.name, it.value) }
        log("$method $uri")
        if (LogDetail.REQUEST_HEADERS in logDetails) {
            headers.forEach { log("> ${it.name}: ${if (it.sensitive) "****" else it.value}") }
        }
        if (LogDetail.REQUEST_BODY in logDetails && body != null) log("> $body")
        val sent = if (body == null) request.send() else request.sendJsonObject(body)
        return sent.compose { response ->
            if (LogDetail.RESPONSE_HEADERS in logDetails) {
                response.headers().forEach { log("< ${it.key}: ${it.value}") }
            }
            if (LogDetail.RESPONSE_BODY in logDetails) log("< ${response.bodyAsString()}")
            if (response.statusCode() in 200..299) Future.succeededFuture(response)
            else Future.failedFuture(UnexpectedStatusCodeException(response))
        }
    }

    fun close() = client.close()

    private fun log(line: String) = LOGGER.fine(line)

    private companion object {
        val LOGGER: Logger = Logger.getLogger(HttpClient::class.java.name)
    }
}
