/*
 * Walks the pedestrian path: a raw cédula string is scanned, its parsed fields appear, and
 * registering it must raise the home count, show the toast and leave one peatonal record for that
 * document on the server.
 */
package com.ixlevex.access

import com.ixlevex.access.data.ApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CedulaTest : AppTest() {
    @Test fun scannedCedulaShowsItsFieldsAndRegistersThePedestrian() {
        click("Escanear cédula")
        scan("1032456789 PEREZ GOMEZ JUAN CARLOS F AB+")
        // The shown name puts the given names before the two surnames that follow the document
        // number.
        waitText("Nombre completo: JUAN CARLOS PEREZ GOMEZ")
        for (field in listOf("Documento: 1032456789", "Apellidos: PEREZ GOMEZ", "Sexo: F   RH: AB+")) waitText(field)
        click("Registrar ingreso")
        waitText("Ingresos hoy: 1")
        assertEquals("✅ Ingreso peatonal registrado", ShadowToast.getTextOfLatestToast())
        val item = runBlocking { ApiService.buscarPersonas("1032456789") }.items.single()
        assertEquals("JUAN CARLOS PEREZ GOMEZ" to "peatonal", item.nombre_completo to item.tipo_acceso)
    }
}
