// Stand-in for an F5 BIG-IP device: a plain HTTP(S) server on this machine that answers iControl REST
// requests from a data file. It logs users in and checks their token or Basic credentials; every
// body it serves comes from the data file.
package com.garterel.standin

import io.vertx.core.Vertx
import io.vertx.core.http.HttpMethod
import io.vertx.core.http.HttpServer
import io.vertx.core.http.HttpServerOptions
import io.vertx.core.http.HttpServerRequest
import io.vertx.core.json.JsonObject
import io.vertx.core.net.SelfSignedCertificate
import java.io.File
import java.util.Base64
import java.util.UUID

const val LOGIN_PATH = "/mgmt/shared/authn/login"

/**
 * The device: each key of the data file is a request path, with or without its query string, and
 * its value the body a GET of it returns.
 */
class BigIpStandIn(
    dataFile: File,
    private val user: String = "admin",
    private val password: String = "admin",
    private val ssl: Boolean = true
) : AutoCloseable {
    private val data = JsonObject(dataFile.readText())
    /**
     * Tokens stay valid until close, unlike the device's, which expire after a timeout.
     */
    private val tokens = mutableSetOf<String>()
    private val vertx = Vertx.vertx()
    private var server: HttpServer? = null

    /** Starts listening on 127.0.0.1 at the given port (0 for a free one) and returns the port. */
    fun start(port: Int): Int {
        val options = HttpServerOptions().setHost("127.0.0.1").setPort(port)
        if (ssl) {
            val certificate = SelfSignedCertificate.create("localhost")
            options.setSsl(true).setKeyCertOptions(certificate.keyCertOptions())
        }
        server = vertx.createHttpServer(options).requestHandler(::handle).listen()
            .toCompletionStage().toCompletableFuture().get()
        return server!!.actualPort()
    }

    private fun handle(request: HttpServerRequest) {
        if (request.method() == HttpMethod.POST && request.path() == LOGIN_PATH) {
            request.body().onSuccess { login(request, it.toJsonObject()) }
        } else if (request.method() != HttpMethod.GET) {
            // Writes get 405 here, though the device accepts POST, PUT, PATCH and DELETE on its
            // configuration.
            answer(request, 405, error(405, "Method not allowed: ${request.method()}"))
        } else if (!authorized(request)) {
            answer(request, 401, error(401, "Authorization failed: no user authentication header or token detected."))
        } else {
            val body = data.getValue(request.uri()) ?: data.getValue(request.path())
            if (body == null) answer(request, 404, error(404, "No resource at ${request.path()}"))
            else answer(request, 200, body.toString())
        }
    }

    private fun login(request: HttpServerRequest, body: JsonObject) {
        if (body.getString("username") == user && body.getString("password") == password) {
            val token = UUID.randomUUID().toString()
            synchronized(tokens) { tokens.add(token) }
            answer(request, 200, JsonObject().put("token", JsonObject().put("token", token)).encode())
        } else {
            answer(request, 401, error(401, "Authentication failed."))
        }
    }

    private fun authorized(request: HttpServerRequest): Boolean {
        val token = request.getHeader("X-F5-Auth-Token")
        val basic = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
        return synchronized(tokens) { token in tokens } || request.getHeader("Authorization") == basic
    }

    private fun error(code: Int, message: String): String =
        JsonObject().put("code", code).put("message", message).encode()

    private fun answer(request: HttpServerRequest, status: Int, body: String) {
        request.response().setStatusCode(status).putHeader("Content-Type", "application/json").end(body)
    }

    override fun close() {
        vertx.close().toCompletionStage().toCompletableFuture().get()
    }
}

/** Usage: [--port N] [--data FILE] [--user NAME] [--password PW] [--no-ssl] */
fun main(args: Array<String>) {
    fun option(name: String, default: String) = args.indexOf(name).let { if (it >= 0) args[it + 1] else default }
    val standIn = BigIpStandIn(
        File(option("--data", "stubs/bigip-sample.json")),
        option("--user", "admin"),
        option("--password", "admin"),
        "--no-ssl" !in args
    )
    val port = standIn.start(option("--port", "8443").toInt())
    println("BIG-IP stand-in listening on 127.0.0.1:$port (${if ("--no-ssl" in args) "HTTP" else "HTTPS"})")
}
