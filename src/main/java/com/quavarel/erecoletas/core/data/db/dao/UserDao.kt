/*
 * Saves the user and reads it back once or as a Flow updated on table changes.
 */
package com.quavarel.erecoletas.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.quavarel.erecoletas.core.data.db.entity.UserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addUser(userEntity: UserEntity)

    @Query(SELECT_QUERY)
    fun getUser(): UserEntity?

    @Query(SELECT_QUERY)
    fun getUserAsFlow(): Flow<UserEntity?>

    companion object {
        // There is no WHERE clause, so with several rows only the first is returned, and null when
        // the table is empty.
        const val SELECT_QUERY = "SELECT * FROM ${UserEntity.TABLE_NAME}"
    }
}
