package unnamed

import android.content.Context

/**
 * Keeps the shop's cookies across starts (one "name=value" per cookie name), so the web shop
 * session and flags such as "idshop=0" survive; clear() forgets them all, e.g. at logout.
 */
class AppDataStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The stored cookies, ready for a Cookie header each; null when none is stored. */
    fun getCookies(): List<String>? {
        val cookies = preferences.getStringSet(KEY_COOKIES, null)
        // Sorted for a stable order, since the stored set has none.
        return if (cookies.isNullOrEmpty()) null else cookies.sorted()
    }

    /** Stores a Set-Cookie value: only its "name=value" part, replacing a cookie of that name. */
    fun saveCookie(setCookie: String?) {
        if (setCookie.isNullOrBlank()) return
        // For example "sid=abc; Path=/; HttpOnly" stores "sid=abc".
        save(setCookie.substringBefore(';').trim())
    }

    @Synchronized
    fun save(cookie: String) {
        val name = cookie.substringBefore('=')
        // The set from getStringSet must not be modified, so the kept cookies are copied into a
        // new set; a cookie without '=' is named by its whole text.
        val cookies = (preferences.getStringSet(KEY_COOKIES, null) ?: emptySet())
            .filterTo(HashSet()) { it.substringBefore('=') != name }
        cookies.add(cookie)
        preferences.edit().putStringSet(KEY_COOKIES, cookies).apply()
    }

    fun clear() {
        preferences.edit().remove(KEY_COOKIES).apply()
    }

    companion object {
        private const val PREFERENCES = "TALRENIX_DATASTORE"
        private const val KEY_COOKIES = "cookies"
    }
}
