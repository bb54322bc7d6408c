/*
 * Gathers one host's inventory into an ExUno collection result. collect builds a map of endpoints
 * to request from the resource definitions' metadata and fetches them all through ClientCaller. It
 * then hands the shared response map to the resource, module, metric and relationship helpers in a
 * fixed order. describeCollection supplies the schema of resource types and parent-child links,
 * which collect also passes to relationship creation. Two connection flags, one excluding nodes
 * and pool members and one excluding relationships, prune both the requests and the later steps.
 */
package com.garterel.f5.bigip

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.RelationshipDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ICollectionResult
import com.garterel.f5.bigip.client.ClientCaller
import com.garterel.f5.bigip.definition.resources.ApplicationDefinition
import com.garterel.f5.bigip.definition.resources.DeviceDefinition
import com.garterel.f5.bigip.definition.resources.DeviceGroupDefinition
import com.garterel.f5.bigip.definition.resources.DiskDefinition
import com.garterel.f5.bigip.definition.resources.GTMPoolDefinition
import com.garterel.f5.bigip.definition.resources.GTMPoolMemberDefinition
import com.garterel.f5.bigip.definition.resources.ModuleDefinition
import com.garterel.f5.bigip.definition.resources.NodeDefinition
import com.garterel.f5.bigip.definition.resources.PoolDefinition
import com.garterel.f5.bigip.definition.resources.PoolMemberDefinition
import com.garterel.f5.bigip.definition.resources.SSLCertificateDefinition
import com.garterel.f5.bigip.definition.resources.SystemDefinition
import com.garterel.f5.bigip.definition.resources.VirtualServerDefinition
import com.garterel.f5.bigip.helper.MetricHelper
import com.garterel.f5.bigip.helper.ModuleHelper
import com.garterel.f5.bigip.helper.RelationshipHelper
import com.garterel.f5.bigip.helper.ResourceHelper

class Collector {
    companion object {

        /**
         * Resource types whose endpoints collect requests alongside SystemDefinition. Pool
         * members, GTM pool members and the system itself are absent, so this list gives them no
         * endpoints. The node entry is filtered out when nodes and pool members are excluded.
         */
        val NON_SYSTEM_RESOURCES: List<ResourceDefinition> = listOf(
                ApplicationDefinition.DEFINITION,
                DeviceDefinition.DEFINITION,
                DeviceGroupDefinition.DEFINITION,
                DiskDefinition.DEFINITION,
                GTMPoolDefinition.DEFINITION,
                ModuleDefinition.DEFINITION,
                NodeDefinition.DEFINITION,
                PoolDefinition.DEFINITION,
                SSLCertificateDefinition.DEFINITION,
                VirtualServerDefinition.DEFINITION
        )

        /**
         * Throws when the host returns no response at all. Both exclude flags default to false, so
         * by default every step below runs.
         */
        @Throws(ExUnoException::class)
        fun collect(connectionInfo: ConnectionInfo): ICollectionResult {
            val collectionResult = ExUnoCollectionResult()
            val collectionDefinition = describeCollection()

            val excludeNodeAndPoolMembers = connectionInfo.getBoolean(Constants.EXCLUDE_NODES_AND_POOL_MEMBERS, false)
            val nonSystemResources = if (excludeNodeAndPoolMembers) {
                NON_SYSTEM_RESOURCES.filterNot {  it == NodeDefinition.DEFINITION  }
            } else {
                NON_SYSTEM_RESOURCES
            }
            // Maps each endpoint to whether it is paged. For each definition and request type with
            // metadata, a value already present whole as a key is skipped. Otherwise the value is
            // split on commas and trimmed, and each piece is set to the definition's paging flag.
            // That flag is false when absent and true only for a case-insensitive "true". For
            // example, "a, b" with paging "true" gives a→true and b→true, replacing any earlier
            // flags for a or b.
            val endpointsToCollect: HashMap<String, Boolean> = hashMapOf()
            (nonSystemResources + SystemDefinition.DEFINITION).forEach { def ->
                Constants.ALL_REQUESTS.forEach { requestType ->
                    if (def.hasMetadata(requestType) && !endpointsToCollect.containsKey(def.getMetadata(requestType))) {
                        def.getMetadata(requestType).split(",").forEach { request ->
                            endpointsToCollect[request.trim()] = (def.getMetadata(Constants.PAGING) ?: "false").toBoolean()
                        }
                    }
                }
            }
            // Always request /cm, without paging
            endpointsToCollect[Constants.VERSION_ENDPOINT] = false

            // The version endpoint was forced unpaged just above, after the loop, so no
            // definition's paging flag can override it. The exclude flag is passed on to the
            // client as well.
            val responseMap = ClientCaller.getResponses(connectionInfo, endpointsToCollect, excludeNodeAndPoolMembers)
            if (responseMap.isEmpty()) {
                throw ExUnoException("Unable to get any responses from host!")
            }

            // The system resource is keyed by host and port joined with a colon, so host h and
            // port 443 give h:443. The other resources receive only the host.
            collectionResult.addResource(ResourceHelper.createSystem(connectionInfo.get("host") + ':' + connectionInfo.get("port"), responseMap))
            collectionResult.addResources(ResourceHelper.createNonSystemResources(connectionInfo.get("host"), responseMap))
            ModuleHelper.addModuleStats(collectionResult, responseMap, connectionInfo)
            if (!excludeNodeAndPoolMembers) {
                // Pool members are built only when not excluded, using the same flag that shaped
                // the request map.
                collectionResult.addResources(ResourceHelper.createPoolMemberResources(connectionInfo.get("host"), responseMap))
            }
            // Runs after every resource and module stat has been added, so post-processing sees
            // all of them.
            MetricHelper.postProcessMetrics(collectionResult)
            // Relationships come last because they link resources already in the result, guided by
            // the schema from describeCollection.
            if (!connectionInfo.getBoolean(Constants.EXCLUDE_RELATIONSHIPS, false)) {
                RelationshipHelper.createRelationships(connectionInfo, collectionResult, responseMap, collectionDefinition)
            }

            return collectionResult
        }

        /**
         * Declares 13 resource types, including pool members, GTM pool members and the system,
         * which collect does not take from NON_SYSTEM_RESOURCES. It also declares 16 relationships
         * keyed by each definition's type.
         */
        fun describeCollection(): ICollectionResultDefinition {
            val definition = CollectionResultDefinition()
            definition.withResourceDefinitions(
                    ApplicationDefinition.DEFINITION,
                    SystemDefinition.DEFINITION,
                    DeviceDefinition.DEFINITION,
                    DeviceGroupDefinition.DEFINITION,
                    DiskDefinition.DEFINITION,
                    GTMPoolDefinition.DEFINITION,
                    GTMPoolMemberDefinition.DEFINITION,
                    ModuleDefinition.DEFINITION,
                    NodeDefinition.DEFINITION,
                    PoolDefinition.DEFINITION,
                    PoolMemberDefinition.DEFINITION,
                    SSLCertificateDefinition.DEFINITION,
                    VirtualServerDefinition.DEFINITION
            )

            // Each pair reads parent to child. A pool, for instance, has three parents here:
            // application, system and virtual server.
            arrayOf(
                            ApplicationDefinition.DEFINITION to PoolDefinition.DEFINITION,
                            ApplicationDefinition.DEFINITION to VirtualServerDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to ApplicationDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to DeviceDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to DeviceGroupDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to DiskDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to GTMPoolDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to ModuleDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to PoolDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to SSLCertificateDefinition.DEFINITION,
                            SystemDefinition.DEFINITION to VirtualServerDefinition.DEFINITION,
                            DeviceGroupDefinition.DEFINITION to DeviceDefinition.DEFINITION,
                            GTMPoolDefinition.DEFINITION to GTMPoolMemberDefinition.DEFINITION,
                            PoolDefinition.DEFINITION to PoolMemberDefinition.DEFINITION,
                            PoolMemberDefinition.DEFINITION to NodeDefinition.DEFINITION,
                            VirtualServerDefinition.DEFINITION to PoolDefinition.DEFINITION
                    )
                    .forEach { (parent, child) ->
                        definition.withRelationshipDefinition(RelationshipDefinition(parent.type, child.type))
                    }

            return definition
        }
    }
}
