/*
 * Cancellation callback that cancels the wrapped child continuation with the cause it is given.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation

class ContinuationCancelHandler(
    private val child: CancellableContinuation<*>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        child.cancel(cause)
    }
}
