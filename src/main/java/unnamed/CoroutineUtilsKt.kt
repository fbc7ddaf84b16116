package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import kotlin.coroutines.CoroutineContext

/**
 * Each function here only delegates to JobUtils or FutureUtils with the same arguments.
 */
fun newJob(parent: Job? = null): CompletableJob {
    return JobUtils.newJob(parent)
}

fun CoroutineContext.cancelContext(cause: CancellationException? = null) {
    JobUtils.cancelContext(this, cause)
}

fun CancellableContinuation<*>.cancelFuture(future: Future<*>) {
    FutureUtils.cancelFuture(this, future)
}

fun Job.ensureActive() {
    JobUtils.ensureActive(this)
}

fun CoroutineContext.ensureContextActive() {
    JobUtils.ensureContextActive(this)
}
