/*
 * With no arguments it gets id 0, blank strings, tipo_acceso "peatonal", metodo_ingreso
 * "cedula_pdf417", estado_lista "permitido" and null in its three nullable fields.
 */
package com.ixlevex.access.data.models

data class RegistroItem(
    val id: Int = 0,
    val documento_numero: String = "",
    val nombre_completo: String = "",
    val placa_vehiculo: String? = null,
    val tipo_acceso: String = "peatonal",
    val metodo_ingreso: String = "cedula_pdf417",
    val destino_puesto: String = "",
    val estado_lista: String = "permitido",
    val ingreso_formateado: String = "",
    val salida_formateada: String? = null,
    val fecha_salida: String? = null
)
