// Stand-in for the Readium Kotlin toolkit (org.readium.r2.shared.UserException), which is not served:
// an exception whose message can be shown to the user.
package org.readium.r2.shared

/**
 * It takes a plain message, while Readium's builds the user message from a string resource.
 */
open class UserException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
