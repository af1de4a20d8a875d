/*
 * Saves a scanned plate, then moves the screen state to "confirm_lpr", so the plate is already
 * stored when the screen changes.
 */
package com.ixlevex.access

import androidx.compose.runtime.MutableState

internal class ScannedPlacaHandler(
    private val scannedPlaca: MutableState<String?>,
    private val currentScreen: MutableState<String>
) : (String) -> Unit {
    override fun invoke(placa: String) {
        scannedPlaca.value = placa
        currentScreen.value = "confirm_lpr"
    }
}
