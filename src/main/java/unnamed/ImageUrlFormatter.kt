package unnamed

/** Makes the image URLs the recommendation service gives loadable: scheme-relative ones get https. */
object ImageUrlFormatter {

    @JvmStatic
    fun formatImageUrl(url: String?): String? {
        val trimmed = url?.trim() ?: return null
        // A scheme-relative "//host/path" gets "https:" in front; any other value is only trimmed.
        return if (trimmed.startsWith("//")) "https:$trimmed" else trimmed
    }
}
