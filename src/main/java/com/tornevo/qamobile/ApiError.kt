/*
 * Exception for a failed API call, carrying a status code and per-field messages.
 */
package com.tornevo.qamobile

class ApiError(
    message: String,
    val status: Int,
    val fieldErrors: Map<String, String> = emptyMap(),
) : Exception(message)
