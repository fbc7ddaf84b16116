package unnamed

private const val JOB_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"

/**
 * [CoroutineScope] tied to this [ViewModel], stored as one of its tags.
 *
 * This scope is bound to [Dispatchers.Main]
 */
val ViewModel.viewModelScope: CoroutineScope
    get() {
        // Returns the scope already stored, so each ViewModel reuses one scope.
        val scope: CoroutineScope? = getTag(JOB_KEY)
        if (scope != null) {
            return scope
        }
        // SupervisorJob keeps one failed child from cancelling the others. Main.immediate skips a
        // redispatch when already on the main thread.
        return setTagIfAbsent(
            JOB_KEY,
            ViewModelCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        )
    }
