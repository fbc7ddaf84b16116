/*
 * Holds a suspend block as an unstarted continuation whose job is linked to the parent job found
 * in parentContext.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * Coroutine that is created inactive and runs [block] once it is started.
 */
class BlockCoroutine(
    parentContext: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) : AbstractCoroutine<Unit>(parentContext, initParentJob = true, active = false) {

    /**
     * Created once with this coroutine as both scope and completion, so the block finishing
     * completes this coroutine.
     */
    val coroutine = block.createCoroutineUnintercepted(this, this)

    /**
     * Intercepting first makes the block's first step run on the context's dispatcher.
     */
    override fun onStart() = coroutine.intercepted().resume(Unit)
}
