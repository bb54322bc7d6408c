/*
 * Builds parent-child relationships between resources already gathered in an
 * ExUnoCollectionResult, and separately derives a device version string from raw JSON responses.
 * createRelationships is the entry point. It first links every System resource to several resource
 * types. It then links device groups to devices using the JSON responses, fetching extra endpoints
 * through ClientCaller when a group carries only a reference. Finally it pairs pools, pool
 * members, nodes, virtual servers and applications by comparing string values that determineValue
 * derives from the types of both resources. Every relationship is made by the collection
 * definition's toRelationship and added to the same result.
 */
package com.garterel.f5.bigip.helper

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.IResource
import com.garterel.f5.bigip.Constants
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
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Holds no state of its own; everything read or written comes from the collection result and
 * response map passed to each call.
 */
object RelationshipHelper {

    /**
     * Only adds relationships to collectionResult and never removes resources; the device group
     * step may make further requests over connectionInfo.
     */
    @Throws(ExUnoException::class)
    fun createRelationships(
        connectionInfo: ConnectionInfo,
        collectionResult: ExUnoCollectionResult,
        responseMap: Map<String, JsonObject>,
        collectionDefinition: ICollectionResultDefinition
    ) {
        createSystemRelationships(collectionResult, collectionDefinition)
        createDeviceGroupRelationships(connectionInfo, collectionResult, responseMap, collectionDefinition)

        // Each generic call links a parent type to a child type only where determineMatch finds
        // equal derived values; pool members serve as children of pools and as parents of nodes.
        createGenericRelationship(
            collectionResult,
            PoolDefinition.DEFINITION.type,
            PoolMemberDefinition.DEFINITION.type,
            collectionDefinition
        )
        createGenericRelationship(
            collectionResult,
            GTMPoolDefinition.DEFINITION.type,
            GTMPoolMemberDefinition.DEFINITION.type,
            collectionDefinition
        )
        createGenericRelationship(
            collectionResult,
            PoolMemberDefinition.DEFINITION.type,
            NodeDefinition.DEFINITION.type,
            collectionDefinition
        )
        createGenericRelationship(
            collectionResult,
            VirtualServerDefinition.DEFINITION.type,
            PoolDefinition.DEFINITION.type,
            collectionDefinition
        )
        createGenericRelationship(
            collectionResult,
            ApplicationDefinition.DEFINITION.type,
            VirtualServerDefinition.DEFINITION.type,
            collectionDefinition
        )
        createGenericRelationship(
            collectionResult,
            ApplicationDefinition.DEFINITION.type,
            PoolDefinition.DEFINITION.type,
            collectionDefinition
        )
    }

    /**
     * Creates the System relationships. Every resource dependent on the System
     * @param collectionResult The result that is being managed
     */
    private fun createSystemRelationships(
        collectionResult: ExUnoCollectionResult,
        collectionDefinition: ICollectionResultDefinition
    ) {
        // Node and pool member resources are absent from this list, so they get no direct System
        // relationship.
        val list = listOf(
            DeviceDefinition.DEFINITION.type,
            DeviceGroupDefinition.DEFINITION.type,
            SSLCertificateDefinition.DEFINITION.type,
            ModuleDefinition.DEFINITION.type,
            DiskDefinition.DEFINITION.type,
            VirtualServerDefinition.DEFINITION.type,
            PoolDefinition.DEFINITION.type,
            ApplicationDefinition.DEFINITION.type,
            GTMPoolDefinition.DEFINITION.type
        )
        for (type in list) {
            createSystemRelationship(collectionResult, type, collectionDefinition)
        }
    }

    private fun createSystemRelationship(
        collectionResult: ExUnoCollectionResult,
        childType: String,
        collectionDefinition: ICollectionResultDefinition
    ) {
        // Forms a full cross product: with 1 System resource and 3 pools this adds 3
        // relationships, and with no System resource it adds none.
        for (systemResource in collectionResult.getResourcesOfType(SystemDefinition.DEFINITION.type)) {
            for (dependent in collectionResult.getResourcesOfType(childType)) {
                collectionResult.addRelationship(collectionDefinition.toRelationship(systemResource, dependent))
            }
        }
    }

    private fun createDeviceGroupRelationships(
        connectionInfo: ConnectionInfo,
        collectionResult: ExUnoCollectionResult,
        responseMap: Map<String, JsonObject>,
        collectionDefinition: ICollectionResultDefinition
    ) {
        // The metadata values name keys of responseMap; they are trimmed so surrounding whitespace
        // in the metadata does not cause a lookup miss.
        val response = responseMap[DeviceGroupDefinition.DEFINITION.getMetadata(
            "extra_request").trim()]
        // The "extra_request" response is used only if it exists and holds an "items" array;
        // otherwise the "general_request" response is used, even if it is null.
        if (response?.getAsJsonArray("items") != null) {
            createDeviceGroupRelationshipsFromResponse(connectionInfo,collectionResult, response, collectionDefinition)
        } else {
            createDeviceGroupRelationshipsFromResponse(connectionInfo,collectionResult, responseMap[DeviceGroupDefinition.DEFINITION.getMetadata(
                "general_request").trim()], collectionDefinition)
        }

    }

    private fun createDeviceGroupRelationshipsFromResponse(
        connectionInfo: ConnectionInfo,
        collectionResult: ExUnoCollectionResult,
        response: JsonObject?,
        collectionDefinition: ICollectionResultDefinition
    ) {
        // Pairs each JSON item with the device group resource of the same name; first throws when
        // no resource matches, and that item becomes null and is dropped by mapNotNull.
        val itemsByDeviceGroup = response?.getAsJsonArray("items")?.map { it.asJsonObject }?.mapNotNull {
            try {
                collectionResult.getResourcesOfType(DeviceGroupDefinition.DEFINITION.type).first { resource ->
                    resource.name == it.get("name").asString
                } to it
            } catch (ex: Exception) {
                // A missing name field makes this message's own get call fail as well, so the skip
                // relies on every item having a "name".
                ExUnoLogger.warn("Couldn't find device group resource with name [${it.get("name").asString}], skipping")
                null
            }
        }?.toMap()

        // Groups that list their devices inline are matched on each device entry's "hostname".
        itemsByDeviceGroup?.filter { it.value.has("devices") }?.forEach {
            makeDeviceGroupRelationship(collectionResult, it.key, it.value.getAsJsonArray("devices"), "hostname", collectionDefinition)
        }

        // Groups with no inline "devices" but with a "devicesReference" need a second request;
        // groups with neither get no device relationships.
        val referencesMap = itemsByDeviceGroup?.filter { !it.value.has("devices") && it.value.has("devicesReference")}
        if (referencesMap?.isNotEmpty() == true) {
//        <resource key, endpoint value>
            val endpoints = referencesMap.map {
                it.key to it.value.getAsJsonObject("devicesReference")["link"]?.asString?.replace("https://localhost/mgmt/tm","")
            }.toMap()

            if (endpoints.isNotEmpty()) {
                // Null endpoints are dropped before the request, and each remaining endpoint is
                // passed with the flag false.
                val jsonMap =
                    ClientCaller.getResponses(connectionInfo, endpoints.values.filterNotNull().map { it to false }.toMap(), true)
                jsonMap.run {
                    endpoints.forEach {
                        val resource = it.key
                        // Groups whose link was missing, or whose endpoint returned no response,
                        // are skipped without logging.
                        val endpoint = it.value ?: return@forEach
                        val json = this[endpoint] ?: return@forEach
                        // Devices fetched by reference are matched on "name", unlike inline
                        // devices, which use "hostname".
                        makeDeviceGroupRelationship(collectionResult, resource, json.getAsJsonArray("items"), "name", collectionDefinition)
                    }
                }
            }
        }
    }

    private fun makeDeviceGroupRelationship(
        collectionResult: ExUnoCollectionResult,
        resource: IResource,
        jsonArray: JsonArray?,
        key: String,
        collectionDefinition: ICollectionResultDefinition
    ) {
        // A null array adds nothing; each entry is matched against Device resources by the field
        // named by key, and the first match wins.
        jsonArray?.map { it.asJsonObject }?.forEach { jsonObject ->
            try {
                val device = collectionResult.getResourcesOfType(DeviceDefinition.DEFINITION.type).first { it.name == jsonObject[key].asString }
                collectionResult.addRelationship(collectionDefinition.toRelationship(resource, device))
            } catch (ex: Exception) {
                // An entry that lacks the key is skipped the same way.
                ExUnoLogger.warn("Couldn't find device resource with name [${jsonObject[key]?.asString}], skipping")
            }
        }
    }

    /**
     * Creates a relationship between two resource types
     * @param collectionResult The result that is being managed
     * @param parentType The type of the parent resource
     * @param childType The type of the child resource
     */
    @Throws(ExUnoException::class)
    private fun createGenericRelationship(
        collectionResult: ExUnoCollectionResult,
        parentType: String,
        childType: String,
        collectionDefinition: ICollectionResultDefinition
    ) {
        // Cost grows with parents times children, because every child of childType is tested
        // against every parent.
        for (parentResource in collectionResult.getResourcesOfType(parentType)) {
            // A child that matches several parents is linked to each of them.
            for (childResource in collectionResult.getResourcesOfType(childType).filter { determineMatch(parentResource, it) }) {
                collectionResult.addRelationship(collectionDefinition.toRelationship(parentResource, childResource))
            }
        }
    }

    /**
     * Determines if a parent and child resource have the same values
     * @param resource1 the first resource to be compared
     * @param resource2 the second resource to be compared
     * @return If the parent and child resource have the same values
     */
    private fun determineMatch(resource1: IResource, resource2: IResource): Boolean {
        // The comparison is symmetric in form: each side derives its value with the other resource
        // as context. For a pool named "web" and a member whose "poolName" is "/Common/web", the
        // pool side falls to its name "web" and the member side yields "web", so they match.
        return determineValue(resource1, resource2) == determineValue(resource2, resource1)
    }

    /**
     * Determines value to compare depending on if the resource is a pool or pool member
     * @param resource1 the first resource to be compared
     * @param resource2 the second resource to be compared
     * @return The value that should be used to determine if a relationship exists
     */
    private fun determineValue(resource1: IResource, resource2: IResource): String {
        // Only pool members, GTM pool members, virtual servers and applications derive a value
        // from metrics; every other type, such as pools and nodes, compares by its plain name.
        return when (resource1.type) {
            PoolMemberDefinition.DEFINITION.type, GTMPoolMemberDefinition.DEFINITION.type ->
                getPoolValue(resource1, resource2)
            VirtualServerDefinition.DEFINITION.type ->
                getVirtualServerValue(resource1, resource2)
            ApplicationDefinition.DEFINITION.type ->
                getApplicationValue(resource1, resource2)
            else -> resource1.name
        }
    }

    private fun getPoolValue(poolMember: IResource, pool: IResource): String {
        // Against a pool or GTM pool the member is compared through "poolName", and against
        // anything else, such as a node, through "nodeName".
        val metricName = when (pool.type) {
            PoolDefinition.DEFINITION.type, GTMPoolDefinition.DEFINITION.type -> "poolName"
            else -> "nodeName"
        }
        return if (poolMember.hasMetric(metricName)) {
            poolMember.getMetricStringValue(metricName).split("/").last()
        } else {
            ""
        }
    }

    private fun getVirtualServerValue(virtualServer: IResource, deployable: IResource): String {
        return when (deployable.type) {
            PoolDefinition.DEFINITION.type -> {
                // The metric name is the pool type string itself, and its last path segment is
                // compared with the pool's plain name.
                if (virtualServer.hasMetric(PoolDefinition.DEFINITION.type)) {
                    virtualServer.getMetricStringValue(PoolDefinition.DEFINITION.type).split("/").last()
                } else {
                    ""
                }
            }
            else -> virtualServer.getMetricStringValue("appService") ?: ""
        }
    }

    /**
     * Unlike the pool and virtual server paths, these metric values are not split on "/", so the
     * full value must equal the other side's value.
     */
    private fun getApplicationValue(resource1: IResource, resource2: IResource): String {
        return when (resource2.type) {
            PoolDefinition.DEFINITION.type -> {
                // An application prefers its "pool" metric for pools and falls back to "fullPath";
                // for virtual servers it always uses "fullPath", compared against the virtual
                // server's "appService".
                if (resource1.hasMetric("pool")) resource1.getMetricStringValue("pool") else resource1.getMetricStringValue("fullPath")
            }
            else -> resource1.getMetricStringValue("fullPath")
        }
    }

    /**
     * Independent of the relationship methods; it reads only the response stored under the version
     * endpoint.
     */
    fun getVersion(responseMap: Map<String, JsonObject>): String {
        // A missing response is replaced by an empty object, so it falls through to the default
        // "11.6".
        val response = responseMap[Constants.VERSION_ENDPOINT] ?: JsonObject()

        return when {
            response.has("items") -> {
                // Only the first item's reference link is examined.
                val stringLink = response
                    .getAsJsonArray("items").first().asJsonObject
                    .getAsJsonObject("reference")
                    .getAsJsonPrimitive("link").asString

                // Keeps the text after the last "?", or the whole link if it has none.
                val versionString = stringLink.split("?").last()
                when {
                    // Checks run in order, so "11.5" wins before "12." is tried. For example,
                    // "ver=12.1.2" gives "12", and any other string gives "11.6".
                    versionString.contains("11.5") -> {
                        "11.5"
                    }
                    versionString.contains("12.") -> {
                        "12"
                    }
                    else -> {
                        "11.6"
                    }
                }
            }
            else -> {
                "11.6"
            }
        }
    }
}
