/*
 * Lock-free list node whose subclasses supply an operation's prepare step against another
 * operation, its result, its finishing step, and completion handling with an optional close cause.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.LockFreeLinkedListNode

abstract class AtomicOperation : LockFreeLinkedListNode() {
    abstract fun prepareOp(otherOp: Any?): Any?

    abstract val result: Any?

    abstract fun finishOperation()

    abstract fun onComplete(closed: Throwable?)

    open fun finishOnCancellation() = Unit

}
