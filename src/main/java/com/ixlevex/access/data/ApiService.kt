/*
 * Wraps a remote access-control HTTP API and parses the barcode text of Colombian ID cards. Each
 * suspend call switches to Dispatchers.IO and builds a GET with URL-encoded query parameters or a
 * POST carrying a form or JSON body. It runs the call synchronously on the shared OkHttp client
 * and maps the response body to a model with the shared Gson instance. The HTTP status is not
 * checked: whatever body arrives is parsed. Any exception becomes a failure model with success
 * false, so callers branch on that flag instead of catching. parseColombianPDF417 is a separate,
 * purely local pass that makes no network call.
 */
package com.ixlevex.access.data

import com.ixlevex.access.data.models.ColombianIdData
import com.ixlevex.access.data.models.GenerarQrResponse
import com.ixlevex.access.data.models.PlacaCheckResponse
import com.ixlevex.access.data.models.RegistroResponse
import com.ixlevex.access.data.models.RegistrosListResponse
import com.ixlevex.access.data.models.StatsResponse
import com.ixlevex.access.data.models.ValidarQrResponse
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object ApiService {
    // The system property ixlevex.api points both scripts at another host (a test's stand-in).
    private val API get() = System.getProperty("ixlevex.api", "https://control-acceso.example/acceso/api")
    /**
     * These custom getters re-read API on every access, so a property set after startup still
     * redirects later calls; both scripts share the same base.
     */
    private val BASE_URL get() = "$API/acceso_api.php"
    private val EMAIL_URL get() = "$API/send_qr_email.php"
    
    /**
     * One client serves every call so connections are pooled; a connect or read taking over 10
     * seconds throws, and that exception is caught inside the calling method.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
        
    /**
     * Gson is reused for both encoding request maps and decoding every response type below.
     */
    private val gson = Gson()

    /**
     * Unlike the other calls, the fallback carries no error text, only success false with the
     * model's remaining defaults.
     */
    suspend fun getStats(): StatsResponse = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$BASE_URL?action=get_stats")
                .get()
                .build()
            
            // use closes the response even when parsing throws; a missing body is read as an empty
            // string before parsing.
            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, StatsResponse::class.java)
            }
        } catch (e: Exception) {
            StatsResponse(false)
        }
    }

    suspend fun checkPlaca(placa: String): PlacaCheckResponse = withContext(Dispatchers.IO) {
        try {
            // The plate is normalised before encoding, e.g. " abc 123 " becomes "ABC 123", sent as
            // placa=ABC+123 because URLEncoder turns spaces into plus signs.
            val encodedPlaca = java.net.URLEncoder.encode(placa.trim().uppercase(), "UTF-8")
            val request = Request.Builder()
                .url("$BASE_URL?action=verificar_placa&placa=$encodedPlaca")
                .get()
                .build()
            
            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, PlacaCheckResponse::class.java)
            }
        } catch (e: Exception) {
            PlacaCheckResponse(false, null, null, null, null, null, "Error de conexión: ${e.localizedMessage}")
        }
    }

    /**
     * Sends a form-encoded POST; only the plate is required, and owner and spot fall back to fixed
     * Spanish labels.
     */
    suspend fun agregarListaBlanca(
        placa: String,
        propietario: String = "Residente Autorizado",
        puesto: String = "Parqueadero Residentes"
    ): RegistroResponse = withContext(Dispatchers.IO) {
        try {
            val formBody = FormBody.Builder()
                .add("placa", placa)
                .add("propietario_nombre", propietario)
                .add("apartamento_puesto", puesto)
                .build()
            
            val request = Request.Builder()
                .url("$BASE_URL?action=agregar_lista_blanca")
                .post(formBody)
                .build()
                
            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, RegistroResponse::class.java)
            }
        } catch (e: Exception) {
            RegistroResponse(false, error = e.localizedMessage)
        }
    }

    /**
     * The risk level is always sent as "alto"; callers can set only the plate and the reason.
     */
    suspend fun agregarListaNegra(
        placa: String,
        motivo: String = "Placa Sospechosa / Lista Negra"
    ): RegistroResponse = withContext(Dispatchers.IO) {
        try {
            val formBody = FormBody.Builder()
                .add("placa", placa)
                .add("motivo", motivo)
                .add("nivel_riesgo", "alto")
                .build()
            
            val request = Request.Builder()
                .url("$BASE_URL?action=agregar_lista_negra")
                .post(formBody)
                .build()
                
            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, RegistroResponse::class.java)
            }
        } catch (e: Exception) {
            RegistroResponse(false, error = e.localizedMessage)
        }
    }

    /**
     * With the default empty query the request still carries q with an empty value, so the server
     * decides what an empty search returns.
     */
    suspend fun buscarPersonas(query: String = ""): RegistrosListResponse = withContext(Dispatchers.IO) {
        try {
            val encodedQuery = java.net.URLEncoder.encode(query.trim(), "UTF-8")
            val request = Request.Builder()
                .url("$BASE_URL?action=list_registros&q=$encodedQuery")
                .get()
                .build()
            
            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, RegistrosListResponse::class.java)
            }
        } catch (e: Exception) {
            RegistrosListResponse(false, error = e.localizedMessage)
        }
    }

    /**
     * The id is sent as its decimal text in a form field, e.g. 42 becomes registro_id=42.
     */
    suspend fun marcarSalida(registroId: Int): RegistroResponse = withContext(Dispatchers.IO) {
        try {
            val formBody = FormBody.Builder()
                .add("registro_id", registroId.toString())
                .build()
            
            val request = Request.Builder()
                .url("$BASE_URL?action=marcar_salida")
                .post(formBody)
                .build()
                
            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, RegistroResponse::class.java)
            }
        } catch (e: Exception) {
            RegistroResponse(false, error = e.localizedMessage)
        }
    }

    /**
     * Unlike the form-based calls, this one posts JSON; every field is a string, so empty defaults
     * are sent as "" rather than left out.
     */
    suspend fun registrarIngreso(
        tipoAcceso: String,
        tipoPersona: String,
        docNumero: String,
        nombreCompleto: String,
        primerApellido: String = "",
        segundoApellido: String = "",
        sexo: String = "",
        rh: String = "",
        placa: String = "",
        tipoVehiculo: String = "ninguno",
        destino: String = "Entrada Principal",
        metodo: String = "cedula_pdf417"
    ): RegistroResponse = withContext(Dispatchers.IO) {
        try {
            val jsonMap = mapOf(
                "tipo_acceso" to tipoAcceso,
                "tipo_persona" to tipoPersona,
                "documento_numero" to docNumero,
                "nombre_completo" to nombreCompleto,
                "primer_apellido" to primerApellido,
                "segundo_apellido" to segundoApellido,
                "sexo" to sexo,
                "rh" to rh,
                "placa_vehiculo" to placa,
                "tipo_vehiculo" to tipoVehiculo,
                "destino_puesto" to destino,
                "metodo_ingreso" to metodo
            )
            // Gson serialises the map as a flat JSON object whose keys are the snake_case names
            // above.
            val jsonBody = gson.toJson(jsonMap)
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonBody.toRequestBody(mediaType)

            val request = Request.Builder()
                .url("$BASE_URL?action=registrar_ingreso")
                .post(requestBody)
                .build()

            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, RegistroResponse::class.java)
            }
        } catch (e: Exception) {
            RegistroResponse(false, error = "Error de red: ${e.localizedMessage}")
        }
    }

    /**
     * Builds the pass request as JSON; the server's reply, parsed into GenerarQrResponse, holds
     * whatever pass data it returns.
     */
    suspend fun generarPaseQr(
        nombreInvitado: String,
        docInvitado: String,
        emailInvitado: String,
        placa: String = "",
        destino: String = "Sede Principal"
    ): GenerarQrResponse = withContext(Dispatchers.IO) {
        try {
            val jsonMap = mapOf(
                "nombre_invitado" to nombreInvitado,
                "documento_invitado" to docInvitado,
                "email_invitado" to emailInvitado,
                "placa_vehiculo" to placa,
                "destino" to destino
            )
            val jsonBody = gson.toJson(jsonMap)
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonBody.toRequestBody(mediaType)

            val request = Request.Builder()
                .url("$BASE_URL?action=generar_pase_qr")
                .post(requestBody)
                .build()

            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, GenerarQrResponse::class.java)
            }
        } catch (e: Exception) {
            // The fallback fills the numeric slot with 0 and the remaining fields with null,
            // putting the exception message in the last field.
            GenerarQrResponse(false, 0, null, null, null, null, e.localizedMessage)
        }
    }

    /**
     * This is the only call that targets EMAIL_URL instead of BASE_URL; the Int is serialised as a
     * JSON number, e.g. 7 gives {"pass_id":7}.
     */
    suspend fun enviarEmailPase(passId: Int): RegistroResponse = withContext(Dispatchers.IO) {
        try {
            val jsonMap = mapOf("pass_id" to passId)
            val jsonBody = gson.toJson(jsonMap)
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonBody.toRequestBody(mediaType)

            val request = Request.Builder()
                .url(EMAIL_URL)
                .post(requestBody)
                .build()
                
            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, RegistroResponse::class.java)
            }
        } catch (e: Exception) {
            RegistroResponse(false, error = e.localizedMessage)
        }
    }

    /**
     * The scanned code is trimmed before encoding so stray whitespace from the scanner does not
     * change the lookup.
     */
    suspend fun validarCodigoQr(codigoPass: String): ValidarQrResponse = withContext(Dispatchers.IO) {
        try {
            val encodedCodigo = java.net.URLEncoder.encode(codigoPass.trim(), "UTF-8")
            val request = Request.Builder()
                .url("$BASE_URL?action=validar_qr&codigo=$encodedCodigo")
                .get()
                .build()
            
            client.newCall(request).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                gson.fromJson(respBody, ValidarQrResponse::class.java)
            }
        } catch (e: Exception) {
            ValidarQrResponse(false, false, null, 0, null, null, "Error al validar QR: ${e.localizedMessage}")
        }
    }

    /**
     * Analizador para cédulas colombianas.
     * Separa el texto crudo PDF417 en: Número de documento, Nombre, Primer apellido,
     * Segundo Apellido, Sexo y Factor de RH.
     */
    fun parseColombianPDF417(raw: String): ColombianIdData {
        // Any exception inside the parse drops to the catch, which returns the raw text unchanged
        // as the document number.
        return try {
            // Every character outside printable ASCII, letters aside, becomes a space, so split
            // treats control bytes as separators while Ñ or accented vowels stay in their names.
            val cleanText = raw.replace(Regex("[^\\x20-\\x7E\\p{L}]"), " ") // Filtrar caracteres no imprimibles
            val parts = cleanText.split(Regex("\\s+")).filter { it.isNotBlank() }
            
            // 1. Cédula (números de 8 a 10 dígitos)
            val docMatch = Regex("\\d{8,10}").find(raw)
            // The search runs on raw, not cleanText, and takes the first run of 8 to 10 digits; a
            // longer digit run yields its first 10 digits. With no match the first token is used
            // instead.
            val docNumero = docMatch?.value ?: (parts.getOrNull(0) ?: "")
            
            // 2. Apellidos y nombres por posición
            var ap1 = parts.getOrNull(1) ?: ""
            // Fields are taken purely by position, assuming token 0 is the document, then the two
            // surnames, then the two given names; missing tokens become empty strings.
            var ap2 = parts.getOrNull(2) ?: ""
            // For example, tokens [12345678, PEREZ, GOMEZ, JUAN, CARLOS] give ap1 PEREZ, ap2
            // GOMEZ, nom1 JUAN and nom2 CARLOS, so nombreCompleto reads "JUAN CARLOS PEREZ GOMEZ".
            var nom1 = parts.getOrNull(3) ?: ""
            var nom2 = parts.getOrNull(4) ?: ""
            
            // Names come before surnames here, joined from the non-blank ones.
            val nombreCompleto = listOf(nom1, nom2, ap1, ap2).filter { it.isNotBlank() }.joinToString(" ")
            
            // 3. Factor Sanguíneo
            val rhMatch = Regex("(O|A|B|AB)(\\+|\\-)").find(raw)
            // The pattern is case-sensitive, so only uppercase groups match; for "AB+" the
            // alternation backtracks past A and B and returns "AB+".
            val rh = rhMatch?.value?.uppercase() ?: ""
            
            // 4. Sexo
            val sexMatch = Regex("\\b(M|F)\\b").find(raw)
            // Word boundaries keep M or F inside longer words from matching; only a standalone
            // letter counts, and the first one in the text wins.
            val sexo = sexMatch?.value ?: ""
            
            // When no name tokens survive, the generic label replaces the blank full name, while
            // surnames stay empty.
            ColombianIdData(
                documento = docNumero,
                nombreCompleto = nombreCompleto.ifBlank { "Ciudadano Colombiano" },
                primerApellido = ap1,
                segundoApellido = ap2,
                sexo = sexo,
                rh = rh
            )
        } catch (e: Exception) {
            // The fallback leaves sexo, rh and the surnames to ColombianIdData's defaults.
            ColombianIdData(
                documento = raw,
                nombreCompleto = "Ciudadano Colombiano"
            )
        }
    }
}
