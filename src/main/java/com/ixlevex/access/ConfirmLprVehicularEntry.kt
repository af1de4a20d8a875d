/*
 * Records a vehicular visitor entry from a plate reading, suspending until the API answers, and
 * runs onSuccess only after an ok response and its toast.
 */
package com.ixlevex.access

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixlevex.access.data.ApiService

internal suspend fun confirmLprVehicularEntry(
    placa: String,
    context: Context,
    onSuccess: () -> Unit,
    conductorNombre: MutableState<String>
) {
    // Sends an empty document number, and a blank driver name falls back to a default label.
    val res = ApiService.registrarIngreso(
        tipoAcceso = "vehicular",
        tipoPersona = "visitante",
        docNumero = "",
        nombreCompleto = conductorNombre.value.ifBlank { "Conductor Vehículo" },
        placa = placa,
        tipoVehiculo = "carro",
        metodo = "lpr_placa",
    )
    if (res.ok) {
        Toast.makeText(context, "✅ Ingreso Vehicular Registrado", Toast.LENGTH_SHORT).show()
        onSuccess()
    }
}
