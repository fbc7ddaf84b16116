/*
 * Thin wrappers under their own names; the import alias lets the ensureActive wrappers reach the
 * library function instead of resolving to themselves.
 */
package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelFutureOnCancellation
import kotlinx.coroutines.ensureActive as ensureActiveOf

/**
 * Each function here only delegates to kotlinx.coroutines' own function with the same arguments.
 */
fun newJob(parent: Job? = null): CompletableJob {
    // With a parent, the new job is its child and is cancelled when the parent is.
    return Job(parent)
}

fun CoroutineContext.cancelContext(cause: CancellationException? = null) {
    cancel(cause)
}

fun CancellableContinuation<*>.cancelFuture(future: Future<*>) {
    cancelFutureOnCancellation(future)
}

fun Job.ensureActive() {
    ensureActiveOf()
}

/**
 * Throws CancellationException when the context's job is not active; a context without a job
 * passes.
 */
fun CoroutineContext.ensureContextActive() {
    ensureActiveOf()
}
