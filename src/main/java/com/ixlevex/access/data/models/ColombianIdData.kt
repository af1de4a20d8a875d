/*
 * Holds identity-document fields as strings, each defaulting to empty so any subset can be
 * supplied.
 */
package com.ixlevex.access.data.models

data class ColombianIdData(
    val documento:      String = "",
    val nombreCompleto: String = "",
    val primerApellido: String = "",
    val segundoApellido:String = "",
    val sexo:           String = "",
    val rh:             String = ""
)
