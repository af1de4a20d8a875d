package com.ixlevex.access

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Actividad principal que sirve como contenedor para la jerarquía de Jetpack Compose.
 */
class MainActivity : ComponentActivity() {

    /**
     * super.onCreate runs first; setContent then makes AppContent this activity's root composable,
     * replacing any prior view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppContent()
        }
    }
}
