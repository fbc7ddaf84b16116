package unnamed

import kotlinx.coroutines.internal.LockFreeLinkedListNode

/**
 * Lock-free list node whose subclasses supply preparation, result, completion and close handling.
 */
abstract class AtomicOperation : LockFreeLinkedListNode() {
    abstract fun prepareOp(otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol?

    abstract val result: Any?

    abstract fun finishOperation()

    abstract fun onComplete(closed: Closed<*>)

    open fun finishOnCancellation() = Unit

}
