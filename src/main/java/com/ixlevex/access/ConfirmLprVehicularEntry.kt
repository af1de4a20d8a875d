package com.ixlevex.access

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixlevex.access.data.ApiService

/**
 * Call from a coroutine on the main thread, since success shows a Toast.
 */
private suspend fun confirmLprVehicularEntry(
    placa: String,
    context: Context,
    onSuccess: () -> Unit,
    conductorNombre: MutableState<String>
) {
    // The plate itself is sent as nombreHuesped.
    val res = ApiService.registrarIngreso(
        tipo = "vehicular",
        tipoHuesped = "visitante",
        tipoAcceso = "VEHICULO",
        nombre = conductorNombre.value.ifBlank { "Conductor Vehículo" },
        nombreHuesped = placa,
        tipoVehiculo = "carro",
        metodoVerificacion = "lpr_placa",
    )
    if (res.ok) {
        Toast.makeText(context, "✅ Ingreso Vehicular Registrado", Toast.LENGTH_SHORT).show()
        onSuccess()
    }
}
