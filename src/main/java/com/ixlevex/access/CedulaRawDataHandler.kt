/*
 * Parses raw PDF417 barcode text into Colombian ID data through ApiService and hands the result
 * straight to the callback.
 */
package com.ixlevex.access

import com.ixlevex.access.data.ApiService
import com.ixlevex.access.data.models.ColombianIdData

internal class CedulaRawDataHandler(
    private val onIdParsed: (ColombianIdData) -> Unit
) : (String) -> Unit {
    override fun invoke(rawData: String) {
        val parsedId = ApiService.parseColombianPDF417(rawData)
        onIdParsed(parsedId)
    }
}
