/*
 * Switches the shared screen-name state to "search" when invoked as a callback.
 */
package com.ixlevex.access

import androidx.compose.runtime.MutableState

internal class NavigateToSearch(
    private val currentScreen: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "search"
    }
}
