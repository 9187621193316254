/*
 * Turns an Entry into a SecureEntryEntity and back using an RSA key pair kept in the Android key
 * store under the entry's key as alias. toEntity encrypts the value with the public key from the
 * alias's certificate, and toModel decrypts with the private key. Both go through getSecretKey,
 * which generates the pair and a self-signed certificate the first time an alias is seen. The
 * cipher is fed through streams, and its output appears only when the stream reaches doFinal.
 */
package com.quavarel.erecoletas.android.secure

import android.content.Context
import android.security.KeyPairGeneratorSpec
import com.quavarel.erecoletas.core.domain.mapper.Mapper
import com.quavarel.erecoletas.core.domain.model.Entry
import com.smartfert.core.data.db.entity.SecureEntryEntity
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

class SecureEntryMapperPreMImpl(private val context: Context) : Mapper<Entry, SecureEntryEntity> {
    private val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply {
        load(null)
    }

    override fun toEntity(model: Entry?): SecureEntryEntity? = model?.let { entry ->
        val publicKey = getSecretKey(entry.key).certificate.publicKey as RSAPublicKey
        val cipher: Cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)

        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(outputStream, cipher)
        cipherOutputStream.write(entry.value.toByteArray())
        // The RSA cipher emits its output only in doFinal, which close triggers, so toByteArray
        // must come after close or it returns nothing.
        cipherOutputStream.close()

        // RSA in this mode uses no IV, so an empty array fills that field and toModel never reads
        // it.
        SecureEntryEntity(entry.key, outputStream.toByteArray(), byteArrayOf())
    }

    override fun toModel(entity: SecureEntryEntity?): Entry? = entity?.let { secureEntryEntity ->
        val privateKey = getSecretKey(secureEntryEntity.key).privateKey as RSAPrivateKey
        val cipher: Cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, privateKey)

        val cipherInputStream = CipherInputStream(
            secureEntryEntity.encryptedValue.inputStream(),
            cipher
        )

        Entry(
            secureEntryEntity.key,
            String(
                cipherInputStream.use { it.readBytes() },
                Charset.defaultCharset()
            )
        )
    }

    // Creates the RSA key pair for the alias in the Android key store on first use.
    private fun getSecretKey(key: String): KeyStore.PrivateKeyEntry {
        if (!keyStore.containsAlias(key)) {
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            // The certificate is valid from now until YEARS later, so a pair made in year Y
            // expires in year Y + 30.
            end.add(Calendar.YEAR, YEARS)

            // Each certificate names the alias in its subject but gets the same serial number,
            // ten.
            val specification: AlgorithmParameterSpec =
                KeyPairGeneratorSpec.Builder(context)
                    .setAlias(key)
                    .setSubject(X500Principal("CN=$key"))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .build()

            // generateKeyPair saves the pair in the key store under the alias; its return value is
            // dropped and the entry is read back below.
            KeyPairGenerator.getInstance(
                KEY_ALGORITHM,
                ANDROID_KEY_STORE
            ).run {
                initialize(specification)
                generateKeyPair()
            }
        }

        // The cast throws if the alias already holds a secret key, such as one made under the same
        // alias by the AES mapper.
        return keyStore.getEntry(key, null) as KeyStore.PrivateKeyEntry
    }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val KEY_ALGORITHM = "RSA"
        private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
        private const val YEARS = 30
    }
}
