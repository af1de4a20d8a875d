/*
 * Defines one fixed dark palette and applies it to composable content through MaterialTheme; no
 * light scheme exists.
 */
package com.ixlevex.access.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Theme colors
val DarkBg = Color(0xFF090D16)
val DarkSurface = Color(0xFF0F172A)
val PrimaryIndigo = Color(0xFF6366F1)
val EmeraldGreen = Color(0xFF10B981)
val AlertRed = Color(0xFFEF4444)
val SlateBorder = Color(0xFF334155)

/**
 * Roles not set here, such as error, keep the darkColorScheme defaults; AlertRed and SlateBorder
 * are not mapped to any role.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryIndigo,
    onPrimary = Color.White,
    secondary = EmeraldGreen,
    background = DarkBg,
    onBackground = Color.White,
    surface = DarkSurface,
    onSurface = Color.White
)

/**
 * Only colors are overridden; typography and shapes stay at the MaterialTheme defaults.
 */
@Composable
fun IxlevexAccessTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
