/*
 * Holds a QR validation result; every field except ok has a default of false, zero or null.
 */
package com.ixlevex.access.data.models

data class ValidarQrResponse(
    val ok: Boolean,
    val valido: Boolean = false,
    val tipo_evento: String? = null,
    val registro_id: Int = 0,
    val pass: QrPassDetails? = null,
    val message: String? = null,
    val error: String? = null
)
