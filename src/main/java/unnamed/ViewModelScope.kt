package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import kotlinx.coroutines.CoroutineScope

private const val JOB_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"

/**
 * [CoroutineScope] tied to this [ViewModel], stored as one of its tags.
 *
 * This scope is bound to [Dispatchers.Main]
 */
val ViewModel.viewModelScope: CoroutineScope
    get() {
        // The scope androidx keeps among the ViewModel's tags (the tag getters are not public): one
        // per ViewModel, SupervisorJob + Dispatchers.Main.immediate, cancelled in onCleared.
        return lifecycleViewModelScope
    }
