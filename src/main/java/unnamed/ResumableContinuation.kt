/*
 * Extends Continuation with attempts to resume with a value, an exception or a cancellation
 * handler, each returning Any?, plus completeResume taking a token and registration of a
 * cancellation handler.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher

interface ResumableContinuation<in T> : Continuation<T> {
    fun tryResume(value: T, idempotent: Any? = null): Any?

    public fun invokeOnCancellation(handler: (Throwable?) -> Unit)
    fun tryResumeWithException(exception: Throwable): Any?
    fun resumeWith(value: T, onCancellation: (cause: Throwable) -> Unit)
    fun CoroutineDispatcher.resumeUndispatched(value: T)
    fun tryResumeWithCancel(
        value: T,
        idempotent: Any?,
        onCancellation: (cause: Throwable) -> Unit
    ): Any?

    fun completeResume(token: Any)

}
