/*
 * Exposes the F5 collector through ISelfDescribingDataCollector. It returns fixed identity strings
 * and delegates descriptions, tests and collection to Tester, Collector and the shared
 * CONNECTION_INFO_DEFINITION. The class holds no state of its own.
 */
package com.garterel.f5.bigip

import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult

class DataCollector : ISelfDescribingDataCollector {

    override fun getCollectorType(): String = "f5_bigip"
    override fun getCollectorDescription(): String = "VMware data provider that provides visibility into F5 Big IP Systems included LTM, ASM, AFM"
    override fun getCollectorLabel(): String = "F5 Big IP Data Provider"
    override fun getCollectorVersion(): String = "2.0.3"
    override fun getEndpointDescription(): String =
        "F5 BIG-IP is a family of products covering software and hardware designed around application availability, access control, and security solutions."

    override fun describeTestConnectionResult(): ITestConnectionResultDefinition =
        Tester.describeTestConnectionResult()

    override fun describeCollectionResult(): ICollectionResultDefinition =
        Collector.describeCollection()

    override fun describeConnectionInfo(): IConnectionInfoDefinition =
        CONNECTION_INFO_DEFINITION

    /**
     * Validation runs against the same definition that describeConnectionInfo returns, so the
     * schema that is described and the rules that are enforced cannot drift apart.
     */
    override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult =
        describeConnectionInfo().validate(connectionInfo)

    override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult =
        Tester.testConnection(connectionInfo)

    @Throws(ExUnoException::class)
    override fun collect(connectionInfo: ConnectionInfo): ICollectionResult =
        Collector.collect(connectionInfo)
}
