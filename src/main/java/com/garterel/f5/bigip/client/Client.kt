/*
 * Talks to a device's REST API over a given HTTP client, authenticating either with a Basic header
 * on each call or with a token fetched once by login. All settings are read from ConnectionInfo
 * once, at construction. In token mode, login must finish before request, because request reads
 * the token field that login fills. In basic mode login does nothing, and every request sends the
 * same precomputed header.
 */
package com.garterel.f5.bigip.client

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.f5.bigip.Constants
import com.garterel.vertxuno.AbsoluteUri
import com.garterel.vertxuno.Header
import com.garterel.vertxuno.HttpClient
import com.garterel.vertxuno.LogDetail
import io.vertx.core.Future
import io.vertx.core.http.HttpMethod
import io.vertx.core.json.JsonObject
import java.net.InetSocketAddress
import java.util.Base64

class Client(private val client: HttpClient, private val connectionInfo: ConnectionInfo) {
    /**
     * Built unresolved from host and port; a non-numeric port makes toInt throw here, so
     * construction fails.
     */
    private val SOCKET_ADDRESS = InetSocketAddress.createUnresolved(
        connectionInfo.get("host"),
        connectionInfo.get("port").toInt()
    )
    /**
     * Any value other than exactly "No SSL", including a missing or misspelled one, means requests
     * use SSL.
     */
    private val USE_SSL = connectionInfo.get("ssl_config") != "No SSL"
    /**
     * Stays empty until a token login succeeds; in token mode request sends whatever it holds.
     */
    private var token = ""
    private val username = connectionInfo.get("username")
    private val password = connectionInfo.get("password")
    /**
     * Only an exact match of the basic constant chooses BASIC; every other value, an absent one
     * included, falls back to TOKEN.
     */
    private val authenticationMethod = when (connectionInfo.get(Constants.AUTHENTICATION_METHOD) == Constants.AUTHENTICATION_METHOD_BASIC) {
        true -> AuthenticationMethod.BASIC
        false -> AuthenticationMethod.TOKEN
    }
    /**
     * Encodes username:password as UTF-8 and then Base64, e.g. user a with password b gives "Basic
     * YTpi"; the token login POST sends it as well.
     */
    private val basicAuthenticationHeader = Header(
        "Authorization",
        "Basic ${
            Base64.getEncoder().encodeToString(
                "$username:$password".toByteArray()
            )
        }",
        true
    )

    fun login(): Future<Unit> {
        if (authenticationMethod == AuthenticationMethod.BASIC) {
            ExUnoLogger.debug("Basic authentication method selected; nothing to do for login")
            return Future.succeededFuture()
        }

        ExUnoLogger.debug("Attempting token authentication")
        // Sets a JVM-wide property that turns off the TLS SNI extension, so it affects every TLS
        // connection in the process, not just this client.
        System.setProperty("jsse.enableSNIExtension", "false")
        val uri = AbsoluteUri(SOCKET_ADDRESS, "/mgmt/shared/authn/login",
            useSsl = USE_SSL)
        ExUnoLogger.debug("Logging in to $uri")
        return client.request(
            HttpMethod.POST,
            uri,
            JsonObject(mapOf("loginProviderName" to "tmos",
                "username" to username,
                "password" to password)
            ),
            listOf(basicAuthenticationHeader),
            logDetails = setOf(LogDetail.REQUEST_HEADERS, LogDetail.RESPONSE_HEADERS))
            .map {
                // Stores the nested token.token string as a side effect; if the body lacks that
                // object the mapper throws and the returned future fails.
                token = it.bodyAsJsonObject().getJsonObject("token").getString("token")
            }
    }

    fun request(endpoint: String): Future<String> {
        System.setProperty("jsse.enableSNIExtension", "false")
        val headers = when (authenticationMethod) {
            AuthenticationMethod.BASIC -> listOf(basicAuthenticationHeader)
            AuthenticationMethod.TOKEN -> listOf(Header("X-F5-Auth-Token", token, true))
        }
        return client.request(HttpMethod.GET,
            AbsoluteUri(SOCKET_ADDRESS, endpoint, useSsl = USE_SSL),
            headers = headers,
            logDetails = setOf(LogDetail.REQUEST_HEADERS, LogDetail.REQUEST_BODY, LogDetail.RESPONSE_BODY))
            .map {
                // The body is returned as raw text; parsing is left to the caller.
                it.bodyAsString()
            }
    }
}
