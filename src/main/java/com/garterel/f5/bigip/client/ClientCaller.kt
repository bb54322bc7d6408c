/*
 * Queries a BIG-IP management REST API through a Client that is logged in before any request.
 * requestTests probes the test endpoints and the device endpoint and merges them into one
 * connection-test result. getEndpoints fetches a map of endpoint paths to JSON, following nextLink
 * pages, and can run a second round for pool members found in the first round's pool responses.
 * getSingleEndpoint fetches one endpoint. The companion's getResponses runs getEndpoints inside a
 * Session and closes the HTTP client before completing.
 */
package com.garterel.f5.bigip.client

import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ExUnoTestResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.f5.bigip.Constants
import com.garterel.f5.bigip.definition.resources.GTMPoolDefinition
import com.garterel.f5.bigip.definition.resources.PoolDefinition
import com.garterel.vertxuno.HttpClient
import com.garterel.vertxuno.Session
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.vertx.core.CompositeFuture
import io.vertx.core.Future
import io.vertx.core.Promise

class ClientCaller(private val connectionInfo: ConnectionInfo) {

    // BASE URLS
    private val BASE_URL = "/mgmt/tm"

    fun requestTests(httpClient: HttpClient): Future<ITestConnectionResult> {
        val f5client = Client(httpClient, connectionInfo)
        return f5client.login().compose {
            testRequests(f5client)
        }.otherwise {
            // Reached if login fails or if testRequests fails, including a failed device lookup,
            // so such a failure is reported under the login test type with the text from
            // findCause.
            listOf(ExUnoTestConnectionResult(listOf(ExUnoTestResult(Constants.LOGIN_TEST_TYPE, Constants.LOGIN_TEST_LABEL, false, findCause(it)))))
        }.map { results ->
            val result = ExUnoTestConnectionResult()
            results.forEach {
                result.addAllResults(it)
            }
            // When the merged result holds a critical result of the endpoint test type, a passing
            // login result is also added as critical.
            if(result.hasCriticalResult(Constants.ENDPOINT_TEST_TYPE)) {
                result.addCriticalResult(ExUnoTestResult(Constants.LOGIN_TEST_TYPE, Constants.LOGIN_TEST_LABEL, true))
            }
            result
        }
    }

    private fun testRequests(f5client: Client): Future<List<ExUnoTestConnectionResult>> {
        // Each probe turns its own failure into a failed result, so one unreachable endpoint does
        // not fail the join below.
        val endpointResults = Constants.TEST_ENDPOINTS.map { endpoint ->
            f5client.request(endpoint).map {
                ExUnoTestConnectionResult(ExUnoTestResult(Constants.ENDPOINT_TEST_TYPE, Constants.ENDPOINT_TEST_LABEL, true))
            }.otherwise {
                ExUnoTestConnectionResult(ExUnoTestResult(Constants.ENDPOINT_TEST_TYPE, Constants.ENDPOINT_TEST_LABEL, false, it.message))
            }
        }

        // Has no otherwise, so a failed request or an unexpected response shape fails the whole
        // join and sends requestTests to its login-failure branch.
        val deviceResult = f5client.request(Constants.DEVICE_ENDPOINT).map {
            val responseJson = Gson().fromJson(it, JsonObject::class.java)
            val path = listOf("items")
            // Both types must have entries in JSON_TYPES, because the catch blocks below look up
            // their expected-type names there.
            if(!JSON_TYPES.containsKey(JsonObject::class)) {
                throw UnsupportedTypeException(JsonObject::class.toString())
            }
            if(!JSON_TYPES.containsKey(JsonArray::class)) {
                throw UnsupportedTypeException(JsonArray::class.toString())
            }
            val itemsElement = responseJson.digElement(path, emptyList())
            // Typed reads report the expected JSON type and the path that was read
            val items = try {
                itemsElement.asJsonArray
            } catch (e: IllegalStateException) {
                throw UnexpectedTypeException(itemsElement,
                    JSON_TYPES[JsonArray::class] ?: throw UnsupportedTypeException(JsonArray::class.toString()), path)
            }
            // Each element of items must be an object; otherwise the error path has the index
            // appended, e.g. ["items", "2"] for the third element.
            val objects = items.mapIndexed { index, item ->
                try {
                    item.asJsonObject
                } catch (e: IllegalStateException) {
                    throw UnexpectedTypeException(item,
                        JSON_TYPES[JsonObject::class] ?: throw UnsupportedTypeException(JsonObject::class.toString()),
                        path + index.toString())
                }
            }
            // The first object that has platformId supplies the id; when none has it, both device
            // results are false.
            val platformId = objects.firstOrNull { json ->
                json.has("platformId")
            }?.getAsJsonPrimitive("platformId")?.asString
            if(platformId == null) {
                ExUnoTestConnectionResult(emptyList(),
                    listOf(ExUnoTestResult(Constants.PHYSICAL_DEVICE_TEST_TYPE, Constants.PHYSICAL_DEVICE_TEST_LABEL,false),
                        ExUnoTestResult(Constants.VIRTUAL_DEVICE_TEST_TYPE, Constants.VIRTUAL_DEVICE_TEST_LABEL, false)))
            } else {
                // A listed id gives physical false and virtual true; any other id gives physical
                // true and virtual false.
                val isVirtual = Constants.VIRTUAL_PLATFORM_IDS.contains(platformId)
                ExUnoTestConnectionResult(emptyList(),
                    listOf(ExUnoTestResult(Constants.PHYSICAL_DEVICE_TEST_TYPE, Constants.PHYSICAL_DEVICE_TEST_LABEL,!isVirtual),
                        ExUnoTestResult(Constants.VIRTUAL_DEVICE_TEST_TYPE, Constants.VIRTUAL_DEVICE_TEST_LABEL, isVirtual)))
            }
        }
        // join waits for every future; the list holds the endpoint results in TEST_ENDPOINTS
        // order, then the device result.
        return CompositeFuture.join(endpointResults + deviceResult).map {
            it.list<ExUnoTestConnectionResult>()
        }
    }

    /**
     * Keys are paths relative to BASE_URL; values say whether to follow nextLink pages. Any
     * failure in either round, including a missing pool endpoint in getPoolMemberEndpoints, is
     * logged and yields an empty map.
     */
    fun getEndpoints(httpClient: HttpClient, endpoints: Map<String, Boolean>, excludeNodeAndPoolMembers: Boolean): Future<Map<String, JsonObject>> {
        val f5client = Client(httpClient, connectionInfo)
        return f5client.login().compose {
            doRequests(f5client, endpoints)
        }.compose { responseMap ->
            if(excludeNodeAndPoolMembers) {
                Future.succeededFuture(responseMap)
            } else {
                // Second-round entries are added with map plus, so a key present in both rounds
                // takes the second-round value.
                doRequests(f5client, getPoolMemberEndpoints(responseMap)).map { mappedResponses ->
                    responseMap + mappedResponses
                }
            }
        }.otherwise {
            ExUnoLogger.error("Could not get responses from endpoints: ${findCause(it)}")
            emptyMap()
        }

    }

    /**
     * doRequest recovers its own failures, so the join succeeds and a failed endpoint appears with
     * an empty JsonObject.
     */
    private fun doRequests(client: Client, endpoints: Map<String, Boolean>): Future<Map<String, JsonObject>> {
        val requests = ArrayList<Future<Pair<String, JsonObject?>>>()
        for (pair in endpoints) {
            requests.add(doRequest(client, pair.key, pair.value))
        }
        return Future.join(requests).map { compositeResult ->
            val responseMap = HashMap<String, JsonObject>()
            compositeResult.list<Pair<String, JsonObject?>>().forEach { pair ->
                responseMap[pair.first] = pair.second ?: JsonObject()
            }
            responseMap
        }
    }

    private fun doRequest(client: Client, endpoint: String, paging: Boolean): Future<Pair<String, JsonObject?>> {
        return client.request("$BASE_URL$endpoint").compose {
            val responseJson = Gson().fromJson(it, JsonObject::class.java)
            // The link is absolute to the host, so its prefix is stripped before it is passed to
            // the same client.
            if(paging && responseJson.has("nextLink")) {
                val nextLink = responseJson.get("nextLink").asString.replace("https://localhost", "")
                requestNextPages(client, responseJson, nextLink)
            } else {
                Future.succeededFuture(responseJson)
            }
        }.map<Pair<String, JsonObject?>> {
            Pair(endpoint, it)
        }.otherwise { Pair(endpoint, null) }
    }

    // Each page is requested once the previous one is appended; the first response, holding every
    // page's records, is handed on once the last page is in.
    private fun requestNextPages(client: Client, responseJson: JsonObject, nextLink: String): Future<JsonObject> {
        // The page's records go into the first response's array under the same key ("entries" if
        // the page has it, else "items"); that array must already exist there. For three pages
        // this runs twice, the second call ending without nextLink.
        return client.request(nextLink).compose { nextResponse ->
            val nextResponseJson = Gson().fromJson(nextResponse, JsonObject::class.java)
            var responseItemArrayKey = "items"
            if(nextResponseJson.has("entries")) {
                responseItemArrayKey = "entries"
            }
            nextResponseJson.getAsJsonArray(responseItemArrayKey).forEach { item ->
                responseJson.get(responseItemArrayKey).asJsonArray.add(item)
            }
            if(nextResponseJson.has("nextLink")) {
                requestNextPages(client, responseJson, nextResponseJson.get("nextLink").asString.replace("https://localhost", ""))
            } else {
                Future.succeededFuture(responseJson)
            }
        }
    }

    /**
     * A failed login or request is logged and replaced by "{}", so the caller gets an empty
     * JsonObject.
     */
    fun getSingleEndpoint(httpClient: HttpClient, endpoint: String): Future<JsonObject> {
        val f5client = Client(httpClient, connectionInfo)
        return f5client.login().compose {
            f5client.request("$BASE_URL$endpoint")
        }.otherwise {
            ExUnoLogger.error("Could not get responses from endpoints: ${findCause(it)}")
            "{}"
        }.map {
            Gson().fromJson(it, JsonObject::class.java)
        }
    }

    /**
     * Matches UnexpectedStatusCodeException only by exact class and reads "message" from its JSON
     * body; any exception while doing so yields the fixed format text.
     */
    private fun findCause(cause: Throwable): String {
        return try {
            when {
                cause.javaClass == HttpClient.UnexpectedStatusCodeException::class.java -> {
                    val unexpectedStatusCodeException = cause as HttpClient.UnexpectedStatusCodeException
                    unexpectedStatusCodeException.response.bodyAsJsonObject().getString("message")
                }
                cause.message != null -> {
                    unravelExceptionMessage(cause)
                }
                cause.cause != null -> {
                    // Reached only when the exception has no message of its own.
                    findCause(cause.cause!!)
                }
                else -> {
                    "Unknown"
                }
            }
        } catch (e: Exception) {
            ExUnoLogger.debug("Response was not a Json object")
            "Unexpected response format from host"
        }
    }

    private fun unravelExceptionMessage(e: Throwable): String {
        // Stops when the cause is null or the exception itself; a chain A caused by B gives "A.
        // B".
        return if(e.cause == e || e.cause == null) {
            "${e.message}"
        } else {
            "${e.message}. ${unravelExceptionMessage(e.cause!!)}"
        }
    }

    companion object {
        /**
         * The HTTP client is closed in onComplete before the promise settles, and use closes the
         * Session afterwards.
         */
        fun getResponses(connectionInfo: ConnectionInfo, endpointsToCollect: Map<String, Boolean>, excludeNodeAndPoolMembers: Boolean): Map<String, JsonObject> {
            Session().use {
                return it.run { vertx ->
                    val closeable = HttpClientCreator(connectionInfo).createHttpClient(vertx)
                    val future = ClientCaller(connectionInfo).getEndpoints(closeable, endpointsToCollect, excludeNodeAndPoolMembers)
                    val promise = Promise.promise<Map<String, JsonObject>>()
                    future.onComplete {
                        closeable.close()
                        if(it.succeeded()) {
                            promise.complete(it.result())
                        } else {
                            promise.fail(it.cause())
                        }
                    }
                    promise.future()
                }
            }
        }
    }

    private fun getPoolMemberEndpoints(responseMap: Map<String, JsonObject>): Map<String, Boolean> {
        val poolMemberEndpoints = HashMap<String, Boolean>()
        // The GTM pool metadata is a comma-separated list of endpoint keys; the LTM pool key is
        // appended, and each is trimmed before lookup.
        val metadata = GTMPoolDefinition.DEFINITION.getMetadata("general_request")
        val poolEndpoints = metadata.split(",") + PoolDefinition.DEFINITION.getMetadata("general_request")
        for(poolEndpoint in poolEndpoints) {
            // getValue throws if an endpoint is absent from responseMap; a response without an
            // items array is skipped.
            for(pool in responseMap.getValue(poolEndpoint.trim()).getAsJsonArray("items") ?: continue) {
                val link = pool.asJsonObject.getAsJsonObject("membersReference").get("link").asString ?: continue
                val formattedLink = link.replace("https://localhost/mgmt/tm", "").substringBeforeLast("?")
                poolMemberEndpoints.put(formattedLink, true)
                poolMemberEndpoints.put("$formattedLink/stats", true)
            }
        }
        return poolMemberEndpoints
    }
}
