/*
 * Composes the gate-access UI from one route string: AppContent picks a screen by currentScreen,
 * and each screen gets that MutableState so its buttons and handlers switch routes by writing it.
 * Screens call ApiService's suspend functions from LaunchedEffect on entry or from
 * rememberCoroutineScope on taps, and keep each answer in remembered state that decides what is
 * drawn. A screen's remembered state is forgotten when its branch of the when leaves composition,
 * so only the route and the last scanned plate, held at the root, outlive a screen change.
 */
package com.ixlevex.access

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixlevex.access.data.ApiService
import com.ixlevex.access.data.models.ColombianIdData
import com.ixlevex.access.data.models.GenerarQrResponse
import com.ixlevex.access.data.models.PlacaCheckResponse
import com.ixlevex.access.data.models.RegistrosListResponse
import com.ixlevex.access.data.models.StatsResponse
import com.ixlevex.access.data.models.ValidarQrResponse
import com.ixlevex.access.stubs.CameraStandIn
import com.ixlevex.access.ui.theme.AlertRed
import com.ixlevex.access.ui.theme.EmeraldGreen
import com.ixlevex.access.ui.theme.IxlevexAccessTheme
import kotlinx.coroutines.launch

/** Root of the app: holds the route in view and the last scanned plate. */
@Composable
fun AppContent() {
    // Any value the when does not list falls through to HomeScreen.
    val currentScreen = remember { mutableStateOf("home") }
    // Held here because scanning and confirming are separate routes, and state remembered in the
    // scan screen would be forgotten on the switch; while it is null, ConfirmLprScreen gets an
    // empty plate.
    val scannedPlaca = remember { mutableStateOf<String?>(null) }
    IxlevexAccessTheme {
        Surface(Modifier.fillMaxSize()) {
            when (currentScreen.value) {
                "scan_cedula" -> ScanCedulaScreen(currentScreen)
                "scan_lpr" -> Pantalla("Escanear placa", NavigateToHomeFromScanLpr(currentScreen)) {
                    CameraStandIn("Placa leída", ScannedPlacaHandler(scannedPlaca, currentScreen))
                }
                "confirm_lpr" -> ConfirmLprScreen(scannedPlaca.value.orEmpty(), currentScreen)
                "search" -> SearchScreen(currentScreen)
                "validar_qr" -> ValidarQrScreen(currentScreen)
                else -> HomeScreen(currentScreen)
            }
        }
    }
}

/** A screen's column: title, the way back home (none on home) and its content, scrolling. */
@Composable
private fun Pantalla(titulo: String, volver: (() -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
    // padding comes after verticalScroll, so the 16 dp inset lies inside the scrolled area and
    // moves with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(titulo, style = MaterialTheme.typography.headlineSmall)
        volver?.let { OutlinedButton(onClick = it) { Text("Volver al inicio") } }
        content()
    }
}

/**
 * Draws the text in AlertRed, or nothing for null, so callers can pass an optional error without
 * checking it.
 */
@Composable
private fun ErrorText(texto: String?) {
    if (texto != null) Text(texto, color = AlertRed)
}

@Composable
private fun HomeScreen(currentScreen: MutableState<String>) {
    var stats by remember { mutableStateOf<StatsResponse?>(null) }
    // Keyed on Unit, so it runs once per visit rather than per recomposition; returning from any
    // route re-creates this screen and fetches fresh figures.
    LaunchedEffect(Unit) { stats = ApiService.getStats() }
    Pantalla("Ixlevex Acceso", null) {
        stats?.let {
            if (!it.ok) ErrorText("Sin conexión con el servidor")
            Text("Ingresos hoy: ${it.ingresos_hoy}")
            Text("Vehículos adentro: ${it.vehiculos_adentro}")
            Text("Placas en lista negra: ${it.placas_lista_negra}")
            Text("Pases QR activos: ${it.pases_qr_activos}")
        }
        Button(onClick = NavigateToScanCedula(currentScreen)) { Text("Escanear cédula") }
        Button(onClick = NavigateToScanLpr(currentScreen)) { Text("Escanear placa") }
        Button(onClick = NavigateToSearch(currentScreen)) { Text("Buscar registros") }
        Button(onClick = NavigateToValidarQr(currentScreen)) { Text("Pases QR") }
    }
}

/**
 * Registers a pedestrian visitor from a parsed cédula with method cedula_pdf417: success toasts
 * and goes home, while failure shows the server's error and keeps the card, so it can be sent
 * again.
 */
@Composable
private fun ScanCedulaScreen(currentScreen: MutableState<String>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var cedula by remember { mutableStateOf<ColombianIdData?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    Pantalla("Escanear cédula", NavigateToHomeFromScanCedula(currentScreen)) {
        CameraStandIn("Texto PDF417", CedulaRawDataHandler { cedula = it })
        cedula?.let { c ->
            Text("Documento: ${c.documento}")
            Text("Nombre completo: ${c.nombreCompleto}")
            Text("Apellidos: ${c.primerApellido} ${c.segundoApellido}")
            Text("Sexo: ${c.sexo}   RH: ${c.rh}")
            // The request runs in the screen's scope and is cancelled if the screen leaves
            // composition before it answers.
            Button(onClick = {
                scope.launch {
                    val res = ApiService.registrarIngreso(
                        "peatonal", "visitante", c.documento, c.nombreCompleto,
                        c.primerApellido, c.segundoApellido, c.sexo, c.rh, metodo = "cedula_pdf417"
                    )
                    if (res.ok) {
                        Toast.makeText(context, "✅ Ingreso peatonal registrado", Toast.LENGTH_SHORT).show()
                        // Builds the navigation object and calls it at once; setting the route to
                        // home drops this screen and makes home fetch the raised count.
                        NavigateToHomeAfterCedulaEntry(currentScreen)()
                    } else error = res.error ?: "Error al registrar"
                }
            }) { Text("Registrar ingreso") }
        }
        // error is set only by a failed registration and is never cleared here.
        ErrorText(error)
    }
}

/**
 * The list state is copied into estadoPlaca so the Authorize and Block actions, which receive that
 * state, can change the shown Estado without a new check; owner, alert and inside/outside stay as
 * the first check reported them.
 */
@Composable
private fun ConfirmLprScreen(placa: String, currentScreen: MutableState<String>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val conductorNombre = remember { mutableStateOf("") }
    val estadoPlaca = remember { mutableStateOf<String?>(null) }
    var check by remember { mutableStateOf<PlacaCheckResponse?>(null) }
    // Keyed on the plate, so another plate re-runs the check; until it answers, Estado reads
    // consultando….
    LaunchedEffect(placa) { check = ApiService.checkPlaca(placa).also { estadoPlaca.value = it.estado } }
    Pantalla("Placa $placa", NavigateToHomeFromConfirmLpr(currentScreen)) {
        Text("Estado: ${estadoPlaca.value ?: "consultando…"}")
        check?.let { c ->
            c.propietario?.let { Text("Propietario: $it") }
            // alerta is preferred over motivo; with neither, nothing is drawn.
            ErrorText(c.alerta ?: c.motivo)
            Text(if (c.esta_adentro) "Vehículo adentro" else "Vehículo afuera")
        }
        // conductorNombre is handed on as the state holder, not its text, to the entry function
        // and the authorize action.
        OutlinedTextField(conductorNombre.value, { conductorNombre.value = it }, label = { Text("Nombre del conductor") })
        Button(onClick = {
            scope.launch { confirmLprVehicularEntry(placa, context, NavigateToHomeAfterVehicularEntry(currentScreen), conductorNombre) }
        }) { Text("Registrar ingreso") }
        Button(
            onClick = ConfirmLprAuthorizeAction(scope, placa, context, conductorNombre, estadoPlaca),
            colors = ButtonDefaults.buttonColors(EmeraldGreen)
        ) { Text("Autorizar") }
        Button(
            onClick = ConfirmLprBlacklistAction(scope, placa, context, estadoPlaca),
            colors = ButtonDefaults.buttonColors(AlertRed)
        ) { Text("Bloquear") }
    }
}

@Composable
private fun SearchScreen(currentScreen: MutableState<String>) {
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var lista by remember { mutableStateOf<RegistrosListResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    Pantalla("Buscar registros", NavigateToHomeFromSearch(currentScreen)) {
        OutlinedTextField(query, { query = it }, label = { Text("Nombre, documento o placa") })
        Button(onClick = { scope.launch { lista = ApiService.buscarPersonas(query) } }) { Text("Buscar") }
        // An exit error is shown in place of a search error and is cleared by the next successful
        // exit.
        ErrorText(error ?: lista?.error)
        lista?.items?.forEach { r ->
            Card {
                Column(Modifier.padding(8.dp)) {
                    Text(r.nombre_completo, style = MaterialTheme.typography.titleMedium)
                    Text("Documento: ${r.documento_numero}   Placa: ${r.placa_vehiculo ?: "-"}")
                    Text("Acceso: ${r.tipo_acceso}   Lista: ${r.estado_lista}")
                    Text("Ingreso: ${r.ingreso_formateado}")
                    Text("Salida: ${r.salida_formateada ?: "sigue adentro"}")
                    if (r.fecha_salida == null) Button(onClick = {
                        scope.launch {
                            val res = ApiService.marcarSalida(r.id)
                            error = if (res.ok) null else res.error ?: "Error al marcar salida"
                            // Re-runs the search after success and failure alike, with the query
                            // as typed now, so an entry already marked out elsewhere shows the
                            // error once and then loses its button.
                            lista = ApiService.buscarPersonas(query)
                        }
                    }) { Text("Marcar salida") }
                }
            }
        }
    }
}

/**
 * Scanning a code validates it and shows the pass it names; the form issues a new pass, which is
 * mailed by its pass_id.
 */
@Composable
private fun ValidarQrScreen(currentScreen: MutableState<String>) {
    val scope = rememberCoroutineScope()
    var validacion by remember { mutableStateOf<ValidarQrResponse?>(null) }
    var pase by remember { mutableStateOf<GenerarQrResponse?>(null) }
    var envio by remember { mutableStateOf<String?>(null) }
    // Field texts by index: guest name, document, e-mail, optional plate; the label list and the
    // generarPaseQr call below rely on this order.
    val campos = remember { mutableStateListOf("", "", "", "") }
    Pantalla("Pases QR", NavigateToHomeFromValidarQr(currentScreen)) {
        CameraStandIn("Código del pase") { scope.launch { validacion = ApiService.validarCodigoQr(it) } }
        validacion?.let { v ->
            if (v.valido) Text("✅ Pase válido: ${v.tipo_evento}", color = EmeraldGreen) else ErrorText("❌ Pase no válido")
            v.pass?.let { p ->
                Text("Invitado: ${p.nombre_invitado}   Documento: ${p.documento_invitado}")
                Text("Destino: ${p.destino}")
                Text("Vigencia: ${p.fecha_validez_inicio} a ${p.fecha_validez_fin}")
            }
            (v.message ?: v.error)?.let { Text(it) }
        }
        Text("Nuevo pase de invitado", style = MaterialTheme.typography.titleMedium)
        listOf("Nombre del invitado", "Documento del invitado", "Correo del invitado", "Placa (opcional)")
            .forEachIndexed { i, label -> OutlinedTextField(campos[i], { campos[i] = it }, label = { Text(label) }) }
        // envio is cleared once the new pass lands, so the previous pass's mail result is not
        // shown under it.
        Button(onClick = {
            scope.launch { pase = ApiService.generarPaseQr(campos[0], campos[1], campos[2], campos[3]); envio = null }
        }) { Text("Generar pase") }
        pase?.let { p ->
            if (p.ok) {
                Text("Código del pase: ${p.codigo_pass}")
                // message is preferred over error; if both are null, envio stays null and nothing
                // shows.
                Button(onClick = {
                    scope.launch { envio = ApiService.enviarEmailPase(p.pass_id).let { it.message ?: it.error } }
                }) { Text("Enviar por correo") }
            } else ErrorText(p.error ?: "Error al generar el pase")
        }
        envio?.let { Text(it) }
    }
}
