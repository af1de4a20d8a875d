// Stand-in for the gate's PHP server (acceso_api.php and send_qr_email.php), which the project does not
// have: it keeps entries, plate lists and QR passes in memory and answers from them. A mail server can't
// be had here, so e-mails go to an outbox file. Start: see README.
package com.ixlevex.access.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevex.access.data.models.GenerarQrResponse
import com.ixlevex.access.data.models.PlacaCheckResponse
import com.ixlevex.access.data.models.QrPassDetails
import com.ixlevex.access.data.models.RegistroItem
import com.ixlevex.access.data.models.RegistroResponse
import com.ixlevex.access.data.models.RegistrosListResponse
import com.ixlevex.access.data.models.StatsResponse
import com.ixlevex.access.data.models.ValidarQrResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.util.UUID

class ApiServer(port: Int, private val outbox: File) {
    private val gson = Gson()
    private val registros = mutableListOf<RegistroItem>()
    private val listaBlanca = mutableMapOf<String, String>() // placa -> propietario
    private val listaNegra = mutableMapOf<String, Pair<String, String>>() // placa -> motivo, nivel_riesgo
    private val pases = mutableListOf<QrPassDetails>()
    val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/acceso/api/acceso_api.php") { ex -> reply(ex) { accion(it) } }
        server.createContext("/acceso/api/send_qr_email.php") { ex -> reply(ex) { enviarEmail(it) } }
    }

    private fun now(plusHours: Long = 0) = LocalDateTime.now().plusHours(plusHours).withNano(0).toString().replace('T', ' ')
    private fun norm(placa: String?) = placa.orEmpty().trim().uppercase()

    /** Query parameters, plus those of a form or JSON body. */
    private fun params(ex: HttpExchange): Map<String, String> {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = body.startsWith("{")
        val query = (ex.requestURI.rawQuery.orEmpty() + "&" + if (json) "" else body)
            .split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        if (!json) return query
        return query + gson.fromJson(body, JsonObject::class.java).entrySet().associate { it.key to it.value.asString }
    }

    private fun reply(ex: HttpExchange, answer: (Map<String, String>) -> Any) {
        val (status, result) = try {
            200 to answer(params(ex))
        } catch (e: Exception) {
            400 to RegistroResponse(false, error = e.toString())
        }
        val bytes = gson.toJson(result).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun accion(p: Map<String, String>): Any = when (p["action"]) {
        "get_stats" -> now().let { ahora ->
            StatsResponse(
                true,
                ingresos_hoy = registros.count { it.ingreso_formateado.startsWith(ahora.take(10)) },
                vehiculos_adentro = registros.count { it.tipo_acceso == "vehicular" && it.fecha_salida == null },
                placas_lista_negra = listaNegra.size,
                pases_qr_activos = pases.count { it.estado == "activo" && it.fecha_validez_fin > ahora }
            )
        }
        "verificar_placa" -> {
            val placa = norm(p["placa"])
            val negra = listaNegra[placa]
            PlacaCheckResponse(
                true, placa,
                estado = if (negra != null) "lista_negra" else if (placa in listaBlanca) "autorizado" else "no_registrada",
                motivo = negra?.first, nivel_riesgo = negra?.second, propietario = listaBlanca[placa],
                alerta = negra?.let { "🚨 Placa en lista negra: ${it.first}" },
                esta_adentro = registros.any { it.placa_vehiculo == placa && it.fecha_salida == null }
            )
        }
        "agregar_lista_blanca" -> {
            val placa = norm(p["placa"])
            listaNegra.remove(placa)
            listaBlanca[placa] = p["propietario_nombre"].orEmpty()
            RegistroResponse(true, message = "Placa $placa agregada a la lista blanca")
        }
        "agregar_lista_negra" -> {
            val placa = norm(p["placa"])
            listaBlanca.remove(placa)
            listaNegra[placa] = p["motivo"].orEmpty() to p["nivel_riesgo"].orEmpty()
            RegistroResponse(true, message = "Placa $placa agregada a la lista negra")
        }
        "registrar_ingreso" -> {
            val placa = norm(p["placa_vehiculo"])
            val item = ingresar(
                p["documento_numero"].orEmpty(), p["nombre_completo"].orEmpty(), placa, p["tipo_acceso"] ?: "peatonal",
                p["metodo_ingreso"] ?: "cedula_pdf417", p["destino_puesto"].orEmpty()
            )
            RegistroResponse(true, item.id, item.estado_lista, "Ingreso registrado")
        }
        "list_registros" -> {
            val q = p["q"].orEmpty().trim()
            RegistrosListResponse(true, registros.filter {
                listOf(it.nombre_completo, it.documento_numero, it.placa_vehiculo.orEmpty()).any { f -> f.contains(q, true) }
            }.reversed())
        }
        "marcar_salida" -> salida(p["registro_id"]?.toIntOrNull())
            ?.let { RegistroResponse(true, it.id, it.estado_lista, "Salida registrada") }
            ?: RegistroResponse(false, error = "Registro no encontrado o ya salió")
        "generar_pase_qr" -> {
            val pase = QrPassDetails(
                pases.size + 1, UUID.randomUUID().toString(), p["nombre_invitado"].orEmpty(),
                p["documento_invitado"].orEmpty(), p["email_invitado"].orEmpty(), norm(p["placa_vehiculo"]).ifEmpty { null },
                p["destino"].orEmpty(), now(), now(24)
            )
            pases += pase
            GenerarQrResponse(true, pase.id, pase.codigo_pass, pase.nombre_invitado, pase.email_invitado, "Pase generado")
        }
        "validar_qr" -> {
            val pase = pases.find { it.codigo_pass == p["codigo"]?.trim() }
            when {
                pase == null -> ValidarQrResponse(true, false, message = "Código QR no encontrado")
                pase.estado != "activo" -> ValidarQrResponse(true, false, pass = pase, message = "Pase inactivo")
                pase.fecha_validez_fin <= now() -> ValidarQrResponse(true, false, pass = pase, message = "Pase vencido")
                else -> {
                    val adentro = registros.find {
                        it.metodo_ingreso == "pase_qr" && it.documento_numero == pase.documento_invitado && it.fecha_salida == null
                    }
                    val registro = adentro?.let { salida(it.id) } ?: ingresar(
                        pase.documento_invitado, pase.nombre_invitado, pase.placa_vehiculo.orEmpty(),
                        if (pase.placa_vehiculo == null) "peatonal" else "vehicular", "pase_qr", pase.destino
                    )
                    val evento = if (adentro == null) "ingreso" else "salida"
                    ValidarQrResponse(true, true, evento, registro.id, pase, "Pase válido: $evento registrado")
                }
            }
        }
        else -> RegistroResponse(false, error = "Acción desconocida: ${p["action"]}")
    }

    private fun ingresar(doc: String, nombre: String, placa: String, tipo: String, metodo: String, destino: String) = RegistroItem(
        registros.size + 1, doc, nombre, placa.ifEmpty { null }, tipo, metodo, destino,
        if (placa in listaNegra) "lista_negra" else "permitido", now()
    ).also { registros += it }

    /** Sets the exit time of an entry still inside; null for an unknown id or one already out. */
    private fun salida(id: Int?): RegistroItem? {
        val i = registros.indexOfFirst { it.id == id && it.fecha_salida == null }
        if (i < 0) return null
        return now().let { registros[i].copy(fecha_salida = it, salida_formateada = it) }.also { registros[i] = it }
    }

    private fun enviarEmail(p: Map<String, String>): RegistroResponse {
        val pase = pases.find { it.id == p["pass_id"]?.toIntOrNull() }
            ?: return RegistroResponse(false, error = "Pase no encontrado")
        outbox.appendText("Para: ${pase.email_invitado}\nAsunto: Su pase QR\nCódigo: ${pase.codigo_pass}\n\n")
        return RegistroResponse(true, pase.id, message = "Correo enviado a ${pase.email_invitado} (buzón: $outbox)")
    }
}

/** Arguments: the port (default 8080) and the outbox file (default target/outbox.txt). */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    ApiServer(port, File(args.getOrNull(1) ?: "target/outbox.txt")).server.start()
    println("API stand-in: http://127.0.0.1:$port/acceso/api")
}
