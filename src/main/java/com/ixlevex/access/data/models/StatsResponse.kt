/*
 * Holds a success flag and four counters, each defaulting to zero.
 */
package com.ixlevex.access.data.models

data class StatsResponse(
    val ok: Boolean,
    val ingresos_hoy: Int = 0,
    val vehiculos_adentro: Int = 0,
    val placas_lista_negra: Int = 0,
    val pases_qr_activos: Int = 0
)
