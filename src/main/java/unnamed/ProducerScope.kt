package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

/**
 * A [CoroutineScope] that is also a [SendChannel].
 */
interface ProducerScope<in E> : CoroutineScope, SendChannel<E>
