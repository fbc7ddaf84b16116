package unnamed

/**
 * Companion base that finds an enum entry by a key of its own (e.g. the value stored in the
 * database), falling back to [default] when no entry has the key (like Readium's
 * MapWithDefaultCompanion).
 */
open class EnumLookup<K, E>(elements: Array<E>, keySelector: (E) -> K, val default: E) {
    /**
     * When two elements share a key, the later one wins.
     */
    private val map: Map<K, E> = elements.associateBy(keySelector)

    /** The entry with [key], or null. */
    fun get(key: K?): E? = key?.let { map[it] }

    /** The entry with [key], or [default]. */
    fun getOrDefault(key: K?): E = get(key) ?: default

    /**
     * Lets the companion be called like a function, as Companion(key); same as getOrDefault.
     */
    operator fun invoke(key: K?): E = getOrDefault(key)
}
