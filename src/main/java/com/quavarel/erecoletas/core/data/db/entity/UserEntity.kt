/*
 * Room row for the user table.
 */
package com.quavarel.erecoletas.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = UserEntity.TABLE_NAME)
data class UserEntity(
    @PrimaryKey(autoGenerate = false)
    val userId: Int = 0,
    val id: String,
    val userName: String,
    val name: String,
    val lastName: String,
    val updatedAt: String,
    val createdAt: String,
) {

    companion object {
        const val TABLE_NAME = "user"
    }
}
