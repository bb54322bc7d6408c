/*
 * Runs a connection test against a device and describes the test results it can report.
 * testConnection opens a Session and builds an HTTP client from the connection settings. It hands
 * that client to ClientCaller to run the tests, then wraps the resulting future in an
 * ExUnoTestConnectionResult. describeTestConnectionResult lists the four result kinds that such a
 * test can fill in.
 */
package com.garterel.f5.bigip

import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.definition.TestResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.f5.bigip.client.ClientCaller
import com.garterel.f5.bigip.client.HttpClientCreator
import com.garterel.vertxuno.Session
import io.vertx.core.Promise

class Tester {
    companion object {
        fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult {
            return ExUnoTestConnectionResult(Session().use {
                return@use it.run {
                    // A new HTTP client is built on the Vertx instance given to the block each
                    // time testConnection runs, so no client is reused between calls.
                    val client = HttpClientCreator(connectionInfo)
                        .createHttpClient(it)
                    val promise = Promise.promise<ITestConnectionResult>()

                    // Close the client once the tests finish, then pass their outcome on
                    ClientCaller(connectionInfo)
                        .requestTests(client)
                        .onComplete { result ->
                            client.close()
                            // client.close() runs first on both branches; the promise then takes
                            // the tests' value, or their failure cause, unchanged.
                            if (result.succeeded()) {
                                promise.complete(result.result())
                            } else {
                                promise.fail(result.cause())
                            }
                        }

                    // The future is returned at once while the tests are still pending; the
                    // onComplete callback settles it later.
                    return@run promise.future()
                }
            })
        }

        fun describeTestConnectionResult(): TestConnectionResultDefinition {
            // Declares the result kinds in a fixed order (login, endpoint, physical device,
            // virtual device), each pairing a type constant with its display label.
            return TestConnectionResultDefinition()
                .withTestResult(
                    TestResultDefinition(Constants.LOGIN_TEST_TYPE, Constants.LOGIN_TEST_LABEL)
                )
                .withTestResult(
                    TestResultDefinition(Constants.ENDPOINT_TEST_TYPE, Constants.ENDPOINT_TEST_LABEL)
                )
                .withTestResult(
                    TestResultDefinition(Constants.PHYSICAL_DEVICE_TEST_TYPE, Constants.PHYSICAL_DEVICE_TEST_LABEL)
                )
                .withTestResult(
                    TestResultDefinition(Constants.VIRTUAL_DEVICE_TEST_TYPE, Constants.VIRTUAL_DEVICE_TEST_LABEL)
                )
        }
    }
}
