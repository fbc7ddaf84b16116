/*
 * Requires implementers to supply collect as a suspending override that feeds the given
 * FlowCollector.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

interface SuspendFlow<out T> : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>)
}
