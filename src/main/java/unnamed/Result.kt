/*
 * Rethrows the stored exception when the given result is a failure.
 */
package unnamed

fun throwOnFailure(obj: Result<*>) {
    if (obj.isFailure) {
        throw obj.exceptionOrNull()!!
    }
}
