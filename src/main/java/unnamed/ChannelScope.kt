package unnamed

/**
 * A [CoroutineScope] that is also a [SendChannel].
 */
interface ProducerScope<in E> : CoroutineScope, SendChannel<E>
