/*
 * Generic reply envelope: success flag, status code, optional message and typed payload.
 */
package com.zenbenor.ofsugarcane.data.bean

data class ApiResponse<T>(
        val success: Boolean,
        val status_code: Int,
        val message: String?,
        val data: T
)
