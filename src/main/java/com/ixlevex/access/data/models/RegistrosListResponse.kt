/*
 * Wraps RegistroItem rows; only ok is required, items defaults empty.
 */
package com.ixlevex.access.data.models

data class RegistrosListResponse(
    val ok: Boolean,
    val items: List<RegistroItem> = emptyList(),
    val error: String? = null
)
