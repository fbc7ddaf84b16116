package unnamed

/** Whether argument collections are copied to a set (the stdlib's brittle contains optimization). */
private object BuildFlags {
    /**
     * False unless the property is "true" in any letter case; a missing property gives false. Read
     * once.
     */
    val shouldCopy = System.getProperty("kotlin.collections.convert_arg_to_set_in_removeAll").toBoolean()
}

/**
 * A Set receiver is returned as it is. Any other iterable that is not a collection is copied, to a
 * hash set only when copying is enabled.
 */
fun <T> Iterable<T>.convertToSetForSetOperationWith(source: Iterable<T>): Collection<T> {
    val collection =
        when {
            this is Set -> this
            this is Collection -> {
                when {
                    // For collection receivers the result is a copy only when safeToConvertToSet holds; the
                    // source is never added.
                    source !is Collection || source.size >= 2 -> {
                        if (this.safeToConvertToSet()) this.toHashSet()
                        else this
                    }

                    else -> this
                }
            }
            else -> if (BuildFlags.shouldCopy) this.toHashSet() else this.toList()
        }
    return collection
}

/**
 * True only when copying is enabled and the receiver is an ArrayList with more than two elements.
 */
fun <T> Collection<T>.safeToConvertToSet(): Boolean = BuildFlags.shouldCopy && this.size > 2 && this is java.util.ArrayList<*>
