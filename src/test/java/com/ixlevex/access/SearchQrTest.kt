/*
 * Covers search and guest passes through the screens: listing all and filtering by name, marking
 * exits (including one that went stale after the list was drawn), and issuing, mailing and
 * validating a pass. Entries are seeded through ApiService.
 */
package com.ixlevex.access

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixlevex.access.data.ApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchQrTest : AppTest() {
    /**
     * Returns the new entry's id so a test can mark its exit directly.
     */
    private fun registrar(doc: String, nombre: String) =
        runBlocking { ApiService.registrarIngreso("peatonal", "visitante", doc, nombre) }.registro_id

    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test fun searchByNameOrListAll() {
        registrar("52123456", "Ana Ruiz")
        registrar("79111222", "Pedro Gil")
        click("Buscar registros")
        // An empty query lists both entries.
        click("Buscar")
        waitText("Pedro Gil")
        assertEquals(1, count("Ana Ruiz"))
        type("Nombre, documento o placa", "ana")
        click("Buscar")
        // The search is asynchronous, so this waits for Pedro Gil to drop out before counting Ana
        // Ruiz.
        rule.waitUntil(10_000) { count("Pedro Gil") == 0 }
        assertEquals(1, count("Ana Ruiz"))
    }

    @Test fun markedExitShowsItsTimeAndAStaleOneShowsTheError() {
        val ana = registrar("52123456", "Ana Ruiz")
        registrar("79111222", "Pedro Gil")
        click("Buscar registros")
        click("Buscar")
        waitText("Pedro Gil")
        // Ana leaves without the screen knowing, so her card still shows its button.
        runBlocking { ApiService.marcarSalida(ana) }
        // ApiServer lists newest first, so the second button belongs to Ana, who was registered
        // first.
        rule.onAllNodesWithText("Marcar salida")[1].performClick()
        waitText("Registro no encontrado o ya salió")
        // The failed tap still re-runs the search, which removes Ana's button and leaves Pedro's.
        rule.waitUntil(10_000) { count("Marcar salida") == 1 }
        click("Marcar salida")
        rule.waitUntil(10_000) { count("Marcar salida") == 0 }
        assertEquals(0, count("Salida: sigue adentro"))
    }

    @Test fun issuedPassIsMailedAndValidatedAndAnUnknownCodeIsNot() {
        click("Pases QR")
        type("Nombre del invitado", "Eva Gil")
        type("Documento del invitado", "41222333")
        type("Correo del invitado", "eva@example.com")
        click("Generar pase")
        waitText("Código del pase: ", substring = true)
        // Takes the code from the shown text: everything after the first colon and space.
        val codigo = rule.onNodeWithText("Código del pase: ", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].single().text.substringAfter(": ")
        click("Enviar por correo")
        waitText("Correo enviado a eva@example.com", substring = true)
        // The mail goes to the outbox file, which must hold this code.
        assertTrue(stub.outbox.readText().contains("Código: $codigo"))
        scan(codigo)
        waitText("✅ Pase válido: ingreso")
        waitText("Invitado: Eva Gil   Documento: 41222333")
        // An unknown code must be refused with the server's not-found message.
        scan("NO-EXISTE")
        waitText("❌ Pase no válido")
        waitText("Código QR no encontrado")
    }
}
