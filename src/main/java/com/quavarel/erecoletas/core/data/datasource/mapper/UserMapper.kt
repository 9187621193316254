package com.quavarel.erecoletas.core.data.datasource.mapper

import com.quavarel.erecoletas.core.data.db.entity.UserEntity
import com.quavarel.erecoletas.core.domain.mapper.Mapper
import com.quavarel.erecoletas.core.domain.model.User

/**
 * Both directions pass null through: a null input gives a null output.
 */
class UserMapper : Mapper<User?, UserEntity?> {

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
     * The model id is stored as userId, not id. Every entity built here starts with id 0, isNew 1
     * and no idToken.
     */
    override fun toEntity(model: User?): UserEntity? = model?.run {
        UserEntity(
            id = 0,
            userId = id,
            userName = userName,
            name = name,
            lastName = lastName,
            updatedAt = updatedAt,
            createdAt = createdAt,
            isNew = 1,
            idToken = null
        )
    }
}
