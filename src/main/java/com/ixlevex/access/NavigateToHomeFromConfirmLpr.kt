/*
 * Returns to home by writing "home" into the shared screen-name state when invoked.
 */
package com.ixlevex.access

import androidx.compose.runtime.MutableState

internal class NavigateToHomeFromConfirmLpr(
    private val currentScreen: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "home"
    }
}
