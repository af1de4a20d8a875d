/*
 * Covers the plate path: the confirm screen's view of a listed plate, a vehicular entry, the
 * Authorize and Block buttons, and input that must be normalised. Server state is seeded and read
 * back through ApiService directly, apart from the screens.
 */
package com.ixlevex.access

import com.ixlevex.access.data.ApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PlacaTest : AppTest() {
    /**
     * Starts from home, so it works only when home is the screen in view.
     */
    private fun scanPlaca(placa: String) {
        click("Escanear placa")
        scan(placa)
    }

    private fun check(placa: String) = runBlocking { ApiService.checkPlaca(placa) }

    @Test fun scannedPlateShowsWhatTheServerKnows() {
        runBlocking { ApiService.agregarListaBlanca("ABC123", "Ana Ruiz") }
        scanPlaca("ABC123")
        waitText("Estado: autorizado")
        waitText("Propietario: Ana Ruiz")
        waitText("Vehículo afuera")
    }

    @Test fun registeredVehicleIsInside() {
        scanPlaca("DEF456")
        type("Nombre del conductor", "Luis Mora")
        click("Registrar ingreso")
        waitText("Vehículos adentro: 1")
        assertEquals("✅ Ingreso Vehicular Registrado", ShadowToast.getTextOfLatestToast())
        // The entry must make the plate count as inside on a fresh check, not only in the home
        // figure.
        assertTrue(check("DEF456").esta_adentro)
        assertEquals("Luis Mora", runBlocking { ApiService.buscarPersonas("DEF456") }.items.single().nombre_completo)
    }

    @Test fun authorisedAndBlockedPlatesKeepTheirState() {
        scanPlaca("GHI789")
        waitText("Estado: no_registrada")
        click("Autorizar")
        waitText("Estado: autorizado")
        // Going home between plates drops the confirm screen and its state, so the second scan
        // starts clean.
        click("Volver al inicio")
        scanPlaca("JKL012")
        click("Bloquear")
        waitText("Estado: lista_negra")
        // Both states are read back after the screens, showing that each button's change was
        // stored and not only shown.
        assertEquals("autorizado", check("GHI789").estado)
        assertEquals("lista_negra", check("JKL012").estado)
    }

    @Test fun lowerCasePlateIsFoundAndBlankDriverGetsTheDefaultName() {
        runBlocking { ApiService.agregarListaNegra("MNO345", "Robo") }
        // Lower case with spaces around it must match the upper-case plate listed above.
        scanPlaca(" mno345 ")
        waitText("Estado: lista_negra")
        waitText("🚨 Placa en lista negra: Robo")
        click("Registrar ingreso")
        waitText("Vehículos adentro: 1")
        val item = runBlocking { ApiService.buscarPersonas("MNO345") }.items.single()
        // A blank driver name is registered as Conductor Vehículo, and the entry takes on the
        // plate's blacklist state.
        assertEquals("Conductor Vehículo" to "lista_negra", item.nombre_completo to item.estado_lista)
    }
}
