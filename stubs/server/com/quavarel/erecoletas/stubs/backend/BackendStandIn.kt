// Stands in for the app's backend API and platform (RemoteClient / RemotePlatformClient: accounts,
// portal log-in, health-data reception, the FCM token service of ServiceTokenFirebase) and for Silt's identity-status API (RemoteKycClient),
// which can't be had here. It is an in-memory replacement written for this project from the app's
// own Retrofit services, params and responses, served by OkHttp's MockWebServer on 127.0.0.1 and
// started by tests and runs. It keeps real state (patients, tokens, SMS codes, sessions, uploads,
// FCM tokens, identity records) and applies the rules to it; it contacts no other host.
package com.quavarel.erecoletas.stubs.backend

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.net.InetAddress
import java.security.SecureRandom
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Base64
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Routes each request by path to a handler that reads the JSON body and runs under one lock over
 * shared maps of patients, SMS codes, identity records and uploads; a GET on v1/users/{id}/status
 * is answered from the identity records instead. The handlers only succeed in a fixed order. A
 * patient needs LOPD accepted before authenticate returns a token. That token must then be shown
 * to the portal log-in, health-data and notification-token handlers. Reset-password only accepts
 * the code that forgot-password stored, and spends it.
 */
class BackendStandIn : Dispatcher() {

    class Patient(val id: Int, val nhc: String, val fields: Map<String, String>) {
        @Volatile var password: String = fields["password"] ?: ""
        @Volatile var lopdAccepted: Boolean = false
        /** When true the platform refuses this patient's portal log-in (answers KO with a message). */
        @Volatile var portalBlocked: Boolean = false
        val phone: String get() = fields["movil"]!!
        val birthDate: String get() = fields["fecnac"]!!
        internal val issuedTokens = CopyOnWriteArrayList<String>()
        internal val issuedSessions = CopyOnWriteArrayList<String>()
        internal val receivedNotificationTokens = CopyOnWriteArrayList<String>()
        /** Tokens issued by /accounts/authenticate, oldest first. */
        val tokens: List<String> get() = issuedTokens.toList()
        /** Portal session cookie values (.AspNetCore.Identity.Application) issued, oldest first. */
        val sessions: List<String> get() = issuedSessions.toList()
        /** FCM tokens received by /accounts/notificationnumberexists with this patient's JWT, oldest first. */
        val notificationTokens: List<String> get() = receivedNotificationTokens.toList()

        override fun toString() = "Patient(id=$id, nhc=$nhc, movil=${fields["movil"]}, lopd=$lopdAccepted)"
    }

    class Upload(val patientId: Int, val dataType: String, val json: String) {
        override fun toString() = "Upload(patientId=$patientId, dataType=$dataType, json=$json)"
    }

    private class Identity(val status: String, val document: String, val data: Map<String, String>)

    private val lock = Any()
    private val byPhone = LinkedHashMap<String, Patient>()
    private val smsCodes = HashMap<String, String>()
    private val identities = HashMap<String, Identity>()
    private val received = ArrayList<Upload>()
    private var nextId = 101
    private var server: MockWebServer? = null
    private var port = 0
    private val random = SecureRandom()

    private val mapAdapter: JsonAdapter<Map<String, Any?>> = Moshi.Builder().build()
        .adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    // ---- lifecycle -------------------------------------------------------------------------------

    /** Starts serving on 127.0.0.1 (a free port the first time; the same port after stop(), keeping all state). Returns this. */
    fun start(): BackendStandIn {
        synchronized(lock) {
            if (server == null) {
                val s = MockWebServer()
                s.dispatcher = this
                s.start(InetAddress.getByName("127.0.0.1"), port)
                port = s.port
                server = s
            }
        }
        return this
    }

    /** Stops serving (connections refused); the state stays for the next start(). */
    fun stop() {
        // Shut down outside the lock: MockWebServer waits for its threads, which may be waiting on it.
        val s = synchronized(lock) { server.also { server = null } }
        s?.shutdown()
    }

    /** Base URL with trailing slash, e.g. "http://127.0.0.1:PORT/"; valid after the first start(). */
    val url: String
        get() = synchronized(lock) {
            check(port != 0) { "BackendStandIn was never started" }
            "http://127.0.0.1:$port/"
        }

    // ---- state for tests -------------------------------------------------------------------------

    /** Patients by mobile phone (the user name). */
    val patients: Map<String, Patient> get() = synchronized(lock) { LinkedHashMap(byPhone) }

    /** Health-data uploads received, oldest first. */
    val uploads: List<Upload> get() = synchronized(lock) { ArrayList(received) }

    /** The last SMS code made for that mobile by forgot-password and not yet spent; null if none. */
    fun smsCodeFor(phone: String): String? = synchronized(lock) { smsCodes[phone] }

    /** Registers a patient as /accounts/newpatient then /accounts/newlopd would (LOPD accepted when lopd = true); birthDate yyyy-MM-dd. */
    fun registerPatient(
        phone: String, password: String, birthDate: String,
        name: String = "Ana", surname: String = "García López", lopd: Boolean = true
    ): Patient = synchronized(lock) {
        require(phone !in byPhone) { "a patient with mobile $phone is already registered" }
        val surnames = surname.trim().split(Regex("\\s+"), limit = 2)
        val fields = mapOf(
            "nombre" to name, "ape1" to surnames[0], "ape2" to surnames.getOrElse(1) { "" },
            "dni" to dniFor(nextId), "tipodoc" to "NATIONAL_ID", "email" to "",
            "movil" to phone, "direccion" to "", "cp" to "", "pais" to "ES", "poblacion" to "",
            "provincia" to "", "sexo" to "D", "fecnac" to birthDate, "password" to password
        )
        addPatient(fields).also { it.lopdAccepted = lopd }
    }

    /** Holds an identity record for a Silt user id, as Silt's side would after the user's check. */
    fun registerIdentity(siltUserId: String, status: String, document: String, data: Map<String, String>) {
        require(document in setOf("national_id", "passport", "driving_license")) { "unknown document $document" }
        synchronized(lock) { identities[siltUserId] = Identity(status, document, HashMap(data)) }
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    override fun dispatch(request: RecordedRequest): MockResponse {
        val segments = request.requestUrl?.pathSegments.orEmpty()
        if (request.method == "GET" && segments.size in 4..5 && segments[0] == "v1" && segments[1] == "users" &&
            segments[3] == "status" && segments.getOrElse(4) { "" }.isEmpty()
        ) return synchronized(lock) { identityStatus(segments[2]) }

        val handler: ((Map<String, Any?>) -> MockResponse)? = when (request.requestUrl?.encodedPath) {
            "/accounts/newpatient" -> ::newPatient
            "/accounts/newlopd" -> ::newLopd
            "/accounts/authenticate" -> ::authenticate
            "/AppNativeCustomExternalAccountLogin/AppNativeExternalLogin" -> ::portalLogin
            "/accounts/forgot-password" -> ::forgotPassword
            "/accounts/reset-password" -> ::resetPassword
            "/RecepcionDatosSalud/DatosSaludPost" -> ::healthData
            "/accounts/notificationnumberexists" -> { body -> notificationToken(body, request.getHeader("Authorization").orEmpty()) }
            else -> null
        }
        if (request.method != "POST" || handler == null) return json(404, emptyMap())
        val body = try {
            mapAdapter.fromJson(request.body.readUtf8())
        } catch (e: Exception) {
            null
        } ?: return json(400, mapOf("status" to "KO", "message" to "Petición no válida"))
        return synchronized(lock) { handler(body) }
    }

    // Handlers below run under the lock.

    private fun newPatient(body: Map<String, Any?>): MockResponse {
        val fields = body.filterValues { it != null }.mapValues { (_, v) -> text(v) }
        val phone = fields["movil"].orEmpty().trim()
        val missing = listOf("movil", "password", "fecnac").filter { fields[it].isNullOrBlank() }
        return when {
            missing.isNotEmpty() -> newPatientKo("Faltan datos obligatorios: ${missing.joinToString()}")
            phone in byPhone -> newPatientKo("Ya existe un paciente registrado con ese teléfono")
            else -> {
                val patient = addPatient(fields + ("movil" to phone))
                ok(mapOf("message" to "Paciente registrado correctamente", "nhc" to patient.nhc))
            }
        }
    }

    private fun newPatientKo(message: String) = json(200, mapOf("status" to "KO", "message" to message, "nhc" to ""))

    private fun newLopd(body: Map<String, Any?>): MockResponse {
        val patient = byPhone.values.find { it.nhc == str(body, "nhc") } ?: return json(200, mapOf("status" to "KO"))
        patient.lopdAccepted = true
        return json(200, mapOf("status" to "OK"))
    }

    private fun authenticate(body: Map<String, Any?>): MockResponse {
        val patient = byPhone[str(body, "user").trim()]
        if (patient == null || patient.password != str(body, "password") || !patient.lopdAccepted) {
            return ko("Usuario o contraseña incorrectos")
        }
        val token = randomToken(32)
        patient.issuedTokens += token
        return ok(mapOf("id" to patient.id, "message" to "Autenticación correcta", "jwtToken" to token))
    }

    private fun portalLogin(body: Map<String, Any?>): MockResponse {
        val id = (body["id"] as? Number)?.toInt()
        val patient = byPhone.values.find { it.id == id }
        val token = str(body, "jwtToken")
        return when {
            patient == null || token.isEmpty() || token !in patient.issuedTokens -> ko("Sesión no válida, vuelve a iniciar sesión")
            patient.portalBlocked -> ko("El acceso al portal no está disponible para este paciente")
            else -> {
                val session = randomToken(48)
                patient.issuedSessions += session
                ok(mapOf("message" to "Acceso concedido", "url" to "/Paciente/Inicio"))
                    .addHeader("Set-Cookie", "$SESSION_COOKIE=$session; path=/; httponly")
            }
        }
    }

    private fun forgotPassword(body: Map<String, Any?>): MockResponse {
        val patient = byPhone[str(body, "Usuario").trim()]
        if (patient == null || !sameDate(str(body, "FechaNacimiento"), patient.birthDate)) {
            return ko("Los datos no corresponden a ningún paciente")
        }
        smsCodes[patient.phone] = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
        return ok(mapOf("message" to "Te hemos enviado un código por SMS"))
    }

    private fun resetPassword(body: Map<String, Any?>): MockResponse {
        val phone = str(body, "Telefono").trim()
        val patient = byPhone[phone]
        val code = smsCodes[phone]
        val password = str(body, "Password")
        return when {
            patient == null || code == null || code != str(body, "TokenSMS").trim() ->
                ko("El código SMS no es válido o ha caducado")
            !sameDate(str(body, "FechaNacimiento"), patient.birthDate) ->
                ko("Los datos no corresponden a ningún paciente")
            password.isEmpty() -> ko("La contraseña no puede estar vacía")
            password != str(body, "ConfirmPassword") -> ko("Las contraseñas no coinciden")
            else -> {
                patient.password = password
                smsCodes.remove(phone)
                ok(mapOf("message" to "Contraseña cambiada"))
            }
        }
    }

    private fun healthData(body: Map<String, Any?>): MockResponse {
        // The token says who sends: the app sends a fixed "Id" (BiometricDataRepositoryImpl.ID).
        val token = str(body, "jwtToken")
        val patient = byPhone.values.find { token.isNotEmpty() && token in it.issuedTokens } ?: return json(401, emptyMap())
        val decoded = try {
            String(Base64.getMimeDecoder().decode(str(body, "DatosRawB64")), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            return ko("Los datos no están codificados en Base64")
        }
        if (decoded.isBlank()) return ko("No se han recibido datos")
        received += Upload(patient.id, str(body, "TipoDatos"), decoded)
        return ok(mapOf("message" to "Datos recibidos"))
    }

    private fun notificationToken(body: Map<String, Any?>, authorization: String): MockResponse {
        val patient = byPhone[str(body, "number").trim()]
        val jwt = authorization.removePrefix("Bearer ")
        if (patient == null || jwt == authorization || jwt !in patient.issuedTokens) return json(401, emptyMap())
        patient.receivedNotificationTokens += str(body, "token")
        return ok(mapOf("message" to "Token registrado"))
    }

    private fun identityStatus(siltUserId: String): MockResponse {
        val identity = identities[siltUserId] ?: return json(404, emptyMap())
        return json(200, mapOf("status" to identity.status, identity.document to identity.data))
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private fun addPatient(fields: Map<String, String>): Patient {
        val id = nextId++
        val patient = Patient(id, String.format(Locale.ROOT, "HC%07d", id), fields)
        byPhone[patient.phone] = patient
        return patient
    }

    /** A well-formed Spanish DNI (8 digits and the check letter) derived from the id. */
    private fun dniFor(id: Int): String {
        val number = 40_000_000 + id
        return "$number${"TRWAGMYFPDXBNJZSQVHLCKE"[number % 23]}"
    }

    private fun randomToken(bytes: Int): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { random.nextBytes(it) })

    private fun ok(extra: Map<String, Any?>) = json(200, mapOf("status" to "OK") + extra)

    private fun ko(message: String) = json(200, mapOf("status" to "KO", "message" to message))

    private fun json(code: Int, body: Map<String, Any?>): MockResponse = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(mapAdapter.toJson(body))

    private fun str(body: Map<String, Any?>, key: String): String = body[key]?.let(::text).orEmpty()

    /** Moshi reads every JSON number as a Double; whole numbers are given back without ".0". */
    private fun text(value: Any?): String =
        if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value.toString()

    private fun sameDate(a: String, b: String): Boolean {
        val date = parseDate(a)
        return date != null && date == parseDate(b)
    }

    private fun parseDate(text: String): LocalDate? = DATE_FORMATS.firstNotNullOfOrNull { format ->
        try {
            LocalDate.parse(text.trim(), format)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        const val SESSION_COOKIE = ".AspNetCore.Identity.Application"

        /** dd-MM-yyyy (forgot password's date picker) and yyyy-MM-dd (sign-up). */
        private val DATE_FORMATS = listOf("d-M-uuuu", "uuuu-M-d")
            .map { DateTimeFormatter.ofPattern(it).withResolverStyle(ResolverStyle.STRICT) }
    }
}
