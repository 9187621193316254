package com.smartfert.core.data.db.entity

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One encrypted value of the secure store: the cipher text and the IV it was sealed with.
 */
@Entity(tableName = "secure")
class SecureEntryEntity(
    @PrimaryKey
    @field:NonNull
    val key: String,
    val encryptedValue: ByteArray,
    val iv: ByteArray
)
