/*
 * Turns an Entry into a SecureEntryEntity and back by encrypting the value with AES in GCM mode,
 * using a key held in the Android key store under the entry's key as alias. toEntity encrypts with
 * a fresh cipher and stores the ciphertext with the IV that cipher picked. toModel rebuilds the
 * GCM parameters from that stored IV to decrypt. Both obtain their key from getSecretKey, which
 * creates it the first time an alias is seen, so encrypting and decrypting one entry share a
 * single key.
 */
package com.quavarel.erecoletas.android.secure

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.quavarel.erecoletas.core.domain.mapper.Mapper
import com.quavarel.erecoletas.core.domain.model.Entry
import com.smartfert.core.data.db.entity.SecureEntryEntity
import java.nio.charset.Charset
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

class SecureEntryMapperImpl : Mapper<Entry, SecureEntryEntity> {

    /**
     * The Android key store must be loaded before containsAlias or getEntry can be called; it
     * takes no stream or password, hence null.
     */
    private val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
        load(null)
    }

    override fun toModel(entity: SecureEntryEntity?): Entry? = entity?.let { secureEntryEntity ->
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // GCM_LENGTH is the authentication tag size in bits, and the IV must be the one saved by
        // toEntity, or the tag check fails.
        val spec = GCMParameterSpec(GCM_LENGTH, secureEntryEntity.iv)
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(secureEntryEntity.key), spec)

        // doFinal checks the GCM tag, so a changed ciphertext or a wrong IV throws instead of
        // yielding text.
        Entry(
            secureEntryEntity.key,
            String(
                cipher.doFinal(secureEntryEntity.encryptedValue),
                Charset.defaultCharset()
            )
        )
    }

    override fun toEntity(model: Entry?): SecureEntryEntity? = model?.let { entry ->
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the provider generates one, and cipher.iv is read only after init,
        // when it exists.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(entry.key))

        SecureEntryEntity(
            entry.key,
            cipher.doFinal(entry.value.toByteArray()),
            cipher.iv
        )
    }

    // Creates the AES key for the alias in the Android key store on first use.
    private fun getSecretKey(key: String): Key {
        if (!keyStore.containsAlias(key)) {
            val keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                ANDROID_KEY_STORE
            )

            // The key is limited to GCM with no padding, so it works only with TRANSFORMATION.
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    key,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )

            keyGenerator.generateKey()
        }

        // The cast throws if the alias already holds a key pair rather than a secret key.
        val secretKeyEntry = keyStore.getEntry(key, null) as KeyStore.SecretKeyEntry
        return secretKeyEntry.secretKey
    }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val GCM_LENGTH = 128
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
