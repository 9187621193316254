/*
 * Converts a domain model to and from its stored entity, nullable on both sides, so an absent
 * record can pass either way.
 */
package com.quavarel.erecoletas.core.domain.mapper

/**
 * Converts between a domain model and its stored entity.
 */
interface Mapper<Model, Entity> {
    fun toModel(entity: Entity?): Model?
    fun toEntity(model: Model?): Entity?
}
