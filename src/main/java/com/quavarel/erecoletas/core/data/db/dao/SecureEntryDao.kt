/*
 * Stores, reads and deletes secure-table entries by key; both lookups share one query.
 */
package com.quavarel.erecoletas.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.smartfert.core.data.db.entity.SecureEntryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SecureEntryDao {

    /**
     * An insert that conflicts with an existing row replaces it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSecureEntity(vararg secureEntryEntity: SecureEntryEntity)

    @Query(SELECT_ITEM_QUERY)
    fun getSecureEntity(key: String): SecureEntryEntity?

    @Query(SELECT_ITEM_QUERY)
    fun getSecureEntityAsFlow(key: String): Flow<SecureEntryEntity?>

    @Query(DELETE_ITEM_QUERY)
    fun deleteSecureEntity(vararg key: String)

    companion object {
        const val SELECT_ITEM_QUERY = "SELECT * FROM secure WHERE key=:key LIMIT 1"
        // Room expands the vararg keys into the IN list, so one call deletes several entries.
        const val DELETE_ITEM_QUERY = "DELETE FROM secure WHERE key IN (:key)"
    }
}
