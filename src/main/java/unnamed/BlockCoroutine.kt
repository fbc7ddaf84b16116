package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * Coroutine that is created inactive and runs [block] once it is started.
 */
class BlockCoroutine(
    parentContext: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) : StandaloneCoroutine(parentContext, active = false) {

    /**
     * Created unintercepted, with this as both receiver and completion, so block does not run yet.
     */
    val coroutine = block.createCoroutineUnintercepted(this, this)

    /**
     * Called on start, since the coroutine is created inactive; block starts cancellably.
     */
    override fun onStart() = coroutine.startCoroutineCancellable(this)
}
