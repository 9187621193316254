/*
 * Converts between the domain User and the database UserEntity in both directions, copying the
 * shared fields one to one; a null input on either side gives null.
 */
package com.quavarel.erecoletas.core.data.datasource.mapper

import com.quavarel.erecoletas.core.data.db.entity.UserEntity
import com.quavarel.erecoletas.core.domain.mapper.Mapper
import com.quavarel.erecoletas.core.domain.model.User

class UserMapper : Mapper<User?, UserEntity?> {

    /**
     * The safe call with run makes the whole expression null when entity is null; otherwise each
     * User field comes from the entity property of the same name, and the entity's userId is not
     * carried over.
     */
    override fun toModel(entity: UserEntity?): User? = entity?.run {
        User(
            id = id,
            userName = userName,
            name = name,
            lastName = lastName,
            updatedAt = updatedAt,
            createdAt = createdAt
        )
    }

    /**
     * The model id is stored as id. Every entity built here starts with userId 0.
     */
    override fun toEntity(model: User?): UserEntity? = model?.run {
        UserEntity(
            userId = 0,
            id = id,
            userName = userName,
            name = name,
            lastName = lastName,
            updatedAt = updatedAt,
            createdAt = createdAt
        )
    }
}
