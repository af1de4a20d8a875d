/*
 * Adds a plate to the whitelist inside a launched coroutine; only an ok response shows a toast and
 * sets the shared plate state to "autorizado", so a failed call leaves everything unchanged.
 */
package com.ixlevex.access

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixlevex.access.data.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmLprAuthorizeAction(
    private val coroutineScope: CoroutineScope,
    private val placa: String,
    private val context: Context,
    private val conductorNombre: MutableState<String>,
    private val estadoPlaca: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            // A blank driver name is replaced by a default label before sending.
            val res = ApiService.agregarListaBlanca(placa, conductorNombre.value.ifBlank { "Residente Autorizado" })
            if (res.ok) {
                Toast.makeText(context, "✅ Placa $placa agregada a Lista Blanca", Toast.LENGTH_SHORT).show()
                estadoPlaca.value = "autorizado"
            }
        }
    }
}
