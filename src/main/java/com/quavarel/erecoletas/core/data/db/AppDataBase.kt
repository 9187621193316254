/*
 * Room database over the user and secure tables; Room generates the implementation and both DAO
 * instances.
 */
package com.quavarel.erecoletas.core.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.quavarel.erecoletas.core.data.db.dao.SecureEntryDao
import com.quavarel.erecoletas.core.data.db.dao.UserDao
import com.quavarel.erecoletas.core.data.db.entity.UserEntity
import com.smartfert.core.data.db.entity.SecureEntryEntity

/**
 * Any entity schema change needs a higher version and a migration.
 */
@Database(
    version = 1,
    entities = [
        UserEntity::class,
        SecureEntryEntity::class
    ]
)
abstract class AppDataBase : RoomDatabase() {
    abstract fun userDao(): UserDao

    abstract fun secureEntryDao(): SecureEntryDao
}
