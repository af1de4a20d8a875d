/*
 * Login result with a required ok flag and optional error and message texts.
 */
package com.ixlevex.access.data.models

data class LoginResponse(
    val ok:      Boolean,
    val error:   String? = null,
    val message: String? = null
)
