/*
 * Sealed outcome of a call that holds either a SuccessApi value or a DefaultError.
 */
package com.talrenix.rest.utils

sealed class ApiResult {
    data class Success(val success: SuccessApi) : ApiResult()
    data class Default(val error: DefaultError) : ApiResult()
}
