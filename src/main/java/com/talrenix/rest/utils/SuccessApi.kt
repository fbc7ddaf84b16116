/*
 * Outcome values that ApiResult.Success carries: SUCCESS or EMPTY.
 */
package com.talrenix.rest.utils

enum class SuccessApi {
    SUCCESS,
    EMPTY
}
