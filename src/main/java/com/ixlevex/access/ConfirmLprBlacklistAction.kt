/*
 * Blacklists a plate inside a launched coroutine with a fixed reason; only an ok response shows a
 * toast and sets the shared plate state to "lista_negra".
 */
package com.ixlevex.access

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixlevex.access.data.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmLprBlacklistAction(
    private val coroutineScope: CoroutineScope,
    private val placa: String,
    private val context: Context,
    private val estadoPlaca: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            val res = ApiService.agregarListaNegra(placa, "Marcado en portería móvil")
            // A failed response leaves the plate state as it was and shows nothing to the user.
            if (res.ok) {
                Toast.makeText(context, "🚨 Placa $placa BLOQUEADA en Lista Negra", Toast.LENGTH_SHORT).show()
                estadoPlaca.value = "lista_negra"
            }
        }
    }
}
