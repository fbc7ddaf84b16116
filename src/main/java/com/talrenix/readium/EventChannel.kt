package com.talrenix.readium

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * One-shot events from a ViewModel to its screen: each event sent is received once, while the
 * receiving owner is at least STARTED (events sent meanwhile wait in the channel).
 */
class EventChannel<T>(private val channel: Channel<T>, private val sendScope: CoroutineScope) {

    fun send(event: T) {
        // Sends from sendScope so callers need not suspend; on a full buffered channel the send
        // waits there.
        sendScope.launch {
            channel.send(event)
        }
    }

    fun receive(lifecycleOwner: LifecycleOwner, callback: suspend (T) -> Unit) {
        lifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and resumes on return. receiveAsFlow gives each event
            // to one collector only.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                channel.receiveAsFlow().collect { callback(it) }
            }
        }
    }
}
