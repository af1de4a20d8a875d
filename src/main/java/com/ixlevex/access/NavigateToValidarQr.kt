/*
 * Switches the shared screen-name state to "validar_qr" when invoked as a callback.
 */
package com.ixlevex.access

import androidx.compose.runtime.MutableState

internal class NavigateToValidarQr(
    private val currentScreen: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "validar_qr"
    }
}
