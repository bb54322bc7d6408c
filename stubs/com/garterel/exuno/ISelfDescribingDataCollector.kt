// Stand-in for the monitoring host's SDK (com.garterel.exuno): the interface the host loads a collector by.
package com.garterel.exuno

import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult

interface ISelfDescribingDataCollector {
    fun getCollectorType(): String
    fun getCollectorDescription(): String
    fun getCollectorLabel(): String
    fun getCollectorVersion(): String
    fun getEndpointDescription(): String
    fun describeTestConnectionResult(): ITestConnectionResultDefinition
    fun describeCollectionResult(): ICollectionResultDefinition
    fun describeConnectionInfo(): IConnectionInfoDefinition
    fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult
    fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult
    fun collect(connectionInfo: ConnectionInfo): ICollectionResult
}
