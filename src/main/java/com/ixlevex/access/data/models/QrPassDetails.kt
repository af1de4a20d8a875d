/*
 * Every field has a default, so a bare instance has id 0, blank strings, null placa_vehiculo and
 * estado "activo".
 */
package com.ixlevex.access.data.models

data class QrPassDetails(
    val id: Int = 0,
    val codigo_pass: String = "",
    val nombre_invitado: String = "",
    val documento_invitado: String = "",
    val email_invitado: String = "",
    val placa_vehiculo: String? = null,
    val destino: String = "",
    val fecha_validez_inicio: String = "",
    val fecha_validez_fin: String = "",
    val estado: String = "activo"
)
