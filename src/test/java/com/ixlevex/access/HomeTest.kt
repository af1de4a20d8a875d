/*
 * Checks that home shows the server's figures and re-reads them on each return, and that a failed
 * stats call shows the no-connection line.
 */
package com.ixlevex.access

import com.ixlevex.access.data.ApiService
import kotlinx.coroutines.runBlocking
import org.junit.Test

class HomeTest : AppTest() {
    @Test fun homeShowsTheServersFiguresAndEachScreenComesBack() {
        waitText("Ingresos hoy: 0")
        runBlocking {
            ApiService.agregarListaNegra("XYZ999")
            ApiService.registrarIngreso("vehicular", "visitante", "52123456", "Ana Ruiz", placa = "XYZ999")
            ApiService.generarPaseQr("Eva Gil", "41222333", "eva@example.com")
        }
        // Visiting every screen and coming back re-creates home, whose LaunchedEffect then fetches
        // the figures changed by the calls above.
        for (screen in listOf("Escanear cédula", "Escanear placa", "Buscar registros", "Pases QR")) {
            click(screen)
            click("Volver al inicio")
        }
        waitText("Ingresos hoy: 1")
        for (figure in listOf("Vehículos adentro: 1", "Placas en lista negra: 1", "Pases QR activos: 1")) waitText(figure)
    }

    @Test fun homeSaysWhenTheServerIsDown() {
        waitText("Ingresos hoy: 0")
        // After the server stops, only a new visit to home makes a new stats call, hence the round
        // trip through search.
        stub.api.server.stop(0)
        click("Buscar registros")
        click("Volver al inicio")
        waitText("Sin conexión con el servidor")
    }
}
