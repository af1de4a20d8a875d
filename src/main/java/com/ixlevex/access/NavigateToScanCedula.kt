/*
 * Switches the shared screen-name state to "scan_cedula" when invoked as a callback.
 */
package com.ixlevex.access

import androidx.compose.runtime.MutableState

internal class NavigateToScanCedula(
    private val currentScreen: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "scan_cedula"
    }
}
