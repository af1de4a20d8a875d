/*
 * Tests the cédula text parser alone, with no server or screen: which token is the document
 * number, name order, kept accents, optional sex and RH, and the result for blank input.
 */
package com.ixlevex.access

import com.ixlevex.access.data.ApiService
import com.ixlevex.access.data.models.ColombianIdData
import org.junit.Assert.assertEquals
import org.junit.Test

class ParseColombianPDF417Test {
    private fun parse(raw: String) = ApiService.parseColombianPDF417(raw)

    @Test fun documentNumberIsTheFirstRunOfEightToTenDigitsElseTheFirstToken() {
        // 12 is too short to count as the document, so the later eight-digit run is taken; with no
        // such run, the first token is used.
        assertEquals("52123456", parse("12 PEREZ GOMEZ ANA MARIA 52123456 F O-").documento)
        assertEquals("ABC", parse("ABC PEREZ GOMEZ ANA").documento)
    }

    @Test fun namesComeBeforeSurnamesAndKeepTheirLetters() {
        // Here the fields are split by control characters instead of spaces, and Ñ and accented
        // vowels must come through unchanged.
        val id = parse("52123456\u0001PEÑA\u0002MUÑOZ\u0003JOSÉ\u0000ÁNGEL\u0000M\u0000B+")
        assertEquals("JOSÉ ÁNGEL PEÑA MUÑOZ", id.nombreCompleto)
        assertEquals("PEÑA" to "MUÑOZ", id.primerApellido to id.segundoApellido)
        assertEquals("JUAN PEREZ GOMEZ", parse("79111222 PEREZ GOMEZ JUAN").nombreCompleto)
    }

    @Test fun rhAndSexAreFoundOrLeftBlank() {
        assertEquals("F" to "AB-", parse("52123456 PEREZ GOMEZ ANA F AB-").let { it.sexo to it.rh })
        assertEquals("" to "", parse("79111222 PEREZ GOMEZ JUAN").let { it.sexo to it.rh })
    }

    @Test fun blankInputGivesTheDefaultCitizen() {
        assertEquals(ColombianIdData("", "Ciudadano Colombiano", "", ""), parse("  "))
    }
}
