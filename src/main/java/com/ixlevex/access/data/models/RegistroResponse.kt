/*
 * Only ok lacks a default; message and error start null.
 */
package com.ixlevex.access.data.models

data class RegistroResponse(
    val ok: Boolean,
    val registro_id: Int = 0,
    val estado_lista: String = "permitido",
    val message: String? = null,
    val error: String? = null
)
