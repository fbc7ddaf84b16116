/*
 * Failure categories that ApiResult.Default carries for an unsuccessful call.
 */
package com.talrenix.rest.utils

enum class DefaultError {
    ERROR,
    TIMEOUT,
    CONNECTION,
    SERVER_NOT_FOUND
}
