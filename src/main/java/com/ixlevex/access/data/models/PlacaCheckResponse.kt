/*
 * Result of a placa check: only ok is required, esta_adentro defaults to false, and every other
 * field is a nullable string.
 */
package com.ixlevex.access.data.models

data class PlacaCheckResponse(
    val ok:         Boolean,
    val placa:      String? = null,
    val estado:     String? = null,
    val motivo:     String? = null,
    val nivel_riesgo: String? = null,
    val propietario: String? = null,
    val alerta:     String? = null,
    val esta_adentro: Boolean = false
)
