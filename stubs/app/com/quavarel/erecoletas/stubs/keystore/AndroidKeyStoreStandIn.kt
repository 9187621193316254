// Stand-in for the device's Android Keystore ("AndroidKeyStore" JCA provider), which Robolectric
// and a plain JVM lack; written for this project. Keys live in memory, in this process only.
package com.quavarel.erecoletas.stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.InvalidAlgorithmParameterException
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * An in-memory "AndroidKeyStore" provider serving KeyStore type "AndroidKeyStore" (secret key
 * entries only) and KeyGenerator "AES" initialised with a [KeyGenParameterSpec], which stores
 * the new key under the spec's keystore alias. Keys are plain SecretKeySpec(bytes, "AES"), so the
 * JDK's "AES/GCM/NoPadding" Cipher uses them.
 *
 * Call [install] before anything opens the key store (tests: in each test's setup).
 */
object AndroidKeyStoreStandIn {

    const val NAME = "AndroidKeyStore"

    private class StoredKey(val key: SecretKey, val created: Date)

    private val keys = ConcurrentHashMap<String, StoredKey>()

    /**
     * Registers this provider under [NAME] unless it is already registered. A copy of this
     * stand-in loaded by another class loader (another Robolectric sandbox) is replaced, so the
     * key generator accepts this loader's KeyGenParameterSpec; any other provider of that name is
     * left alone.
     */
    @JvmStatic
    @Synchronized
    fun install() {
        val current = Security.getProvider(NAME)
        if (current is StandInProvider) return
        if (current != null) {
            if (current.javaClass.name != StandInProvider::class.java.name) return
            Security.removeProvider(NAME)
        }
        Security.addProvider(StandInProvider())
    }

    @Suppress("DEPRECATION")
    class StandInProvider : Provider(NAME, 1.0, "In-memory stand-in for the Android Keystore") {
        init {
            putService(SpiService(this, "KeyStore", NAME, StandInKeyStoreSpi::class.java) { StandInKeyStoreSpi() })
            putService(SpiService(this, "KeyGenerator", "AES", AesKeyGeneratorSpi::class.java) { AesKeyGeneratorSpi() })
        }
    }

    private class SpiService(
        provider: Provider,
        type: String,
        algorithm: String,
        spiClass: Class<*>,
        private val create: () -> Any
    ) : Provider.Service(provider, type, algorithm, spiClass.name, null, null) {
        override fun newInstance(constructorParameter: Any?): Any = create()
    }

    class StandInKeyStoreSpi : KeyStoreSpi() {

        override fun engineLoad(stream: InputStream?, password: CharArray?) {
            require(stream == null) { "$NAME is loaded with load(null)" }
        }

        override fun engineLoad(param: KeyStore.LoadStoreParameter?) {
            require(param == null) { "$NAME is loaded with load(null)" }
        }

        override fun engineStore(stream: OutputStream?, password: CharArray?) {
            throw UnsupportedOperationException("$NAME cannot be stored")
        }

        override fun engineContainsAlias(alias: String?): Boolean = alias != null && keys.containsKey(alias)

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())

        override fun engineSize(): Int = keys.size

        override fun engineIsKeyEntry(alias: String?): Boolean = engineContainsAlias(alias)

        override fun engineIsCertificateEntry(alias: String?): Boolean = false

        override fun engineGetKey(alias: String?, password: CharArray?): Key? = alias?.let { keys[it]?.key }

        override fun engineGetEntry(alias: String?, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            alias?.let { keys[it] }?.let { KeyStore.SecretKeyEntry(it.key) }

        override fun engineGetCreationDate(alias: String?): Date? = alias?.let { keys[it]?.created }

        override fun engineDeleteEntry(alias: String?) {
            if (alias != null) keys.remove(alias)
        }

        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) {
            if (alias == null || key !is SecretKey) throw KeyStoreException("$NAME stand-in holds only secret keys")
            keys[alias] = StoredKey(key, Date())
        }

        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) {
            throw KeyStoreException("$NAME does not import encoded keys")
        }

        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) {
            throw KeyStoreException("$NAME stand-in holds no certificates")
        }

        override fun engineGetCertificate(alias: String?): Certificate? = null

        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null

        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
    }

    class AesKeyGeneratorSpi : KeyGeneratorSpi() {
        private var alias: String? = null
        private var keySizeBits = 256
        private var random: SecureRandom = SecureRandom()

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            if (params !is KeyGenParameterSpec) {
                throw InvalidAlgorithmParameterException("$NAME AES keys need a KeyGenParameterSpec")
            }
            val size = if (params.keySize > 0) params.keySize else 256
            if (size != 128 && size != 192 && size != 256) {
                throw InvalidAlgorithmParameterException("Unsupported AES key size: $size")
            }
            // Only the alias and key size are taken from the spec. Purposes, block modes, padding
            // and user-authentication settings are ignored here, whereas the device keystore
            // enforces them whenever the key is used.
            alias = params.keystoreAlias
            keySizeBits = size
            if (random != null) this.random = random
        }

        override fun engineInit(random: SecureRandom?) {
            throw UnsupportedOperationException("$NAME AES keys need a KeyGenParameterSpec")
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) {
            throw UnsupportedOperationException("$NAME AES keys need a KeyGenParameterSpec")
        }

        override fun engineGenerateKey(): SecretKey {
            val keyAlias = checkNotNull(alias) { "KeyGenerator not initialised with a KeyGenParameterSpec" }
            val bytes = ByteArray(keySizeBits / 8).also { random.nextBytes(it) }
            // The key's bytes stay readable here, since getEncoded returns them. The device
            // keystore's keys are not exportable, and their getEncoded gives null.
            val key = SecretKeySpec(bytes, "AES")
            keys[keyAlias] = StoredKey(key, Date())
            return key
        }
    }
}
