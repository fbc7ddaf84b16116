/*
 * Declares a covariant stream that hands its values to a FlowCollector through a suspending
 * collect.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

interface Flow<out T> {

    suspend fun collect(collector: FlowCollector<T>)
}
