/*
 * Result of QR generation: only ok is required, pass_id defaults to zero, and every other field
 * may be null.
 */
package com.ixlevex.access.data.models

data class GenerarQrResponse(
    val ok:               Boolean,
    val pass_id:          Int     = 0,
    val codigo_pass:      String? = null,
    val nombre_invitado:  String? = null,
    val email_invitado:   String? = null,
    val message:          String? = null,
    val error:            String? = null
)
