package unnamed

import kotlin.Result as Outcome

/**
 * Returns normally for any outcome that is not a Failure; otherwise rethrows its stored exception.
 */
fun throwOnFailure(obj: Outcome<*>) {
    if (obj.isFailure) {
        throw obj.exceptionOrNull()!!
    }
}
