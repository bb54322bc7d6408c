// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.result.IResource
import com.garterel.exuno.result.Relationship

class RelationshipDefinition(val parentType: String, val childType: String)

/**
 * The collection model: the resource kinds a collection returns and the parent-child kinds that
 * may link them.
 */
interface ICollectionResultDefinition {
    val resourceDefinitions: List<ResourceDefinition>
    val relationshipDefinitions: List<RelationshipDefinition>

    fun toRelationship(parent: IResource, child: IResource): Relationship
}

class CollectionResultDefinition : ICollectionResultDefinition {
    override val resourceDefinitions = mutableListOf<ResourceDefinition>()
    override val relationshipDefinitions = mutableListOf<RelationshipDefinition>()

    fun withResourceDefinitions(vararg definitions: ResourceDefinition) =
        apply { resourceDefinitions.addAll(definitions) }

    fun withRelationshipDefinition(definition: RelationshipDefinition) = apply { relationshipDefinitions.add(definition) }

    override fun toRelationship(parent: IResource, child: IResource): Relationship {
        if (relationshipDefinitions.none { it.parentType == parent.type && it.childType == child.type }) {
            throw DefinitionNotFoundException("No relationship is defined from ${parent.type} to ${child.type}")
        }
        return Relationship(parent, child)
    }
}
