package unnamed

object IsbnUtils {
    /**
     * The ISBN as used in job tags and file names: separators (hyphens, spaces) removed and a
     * final check character 'x' upper-cased; null gives "".
     */
    @JvmStatic
    fun normalize(isbn: String?): String {
        if (isbn == null) return ""
        // Letters anywhere are kept too; e.g. "0-306-40615-x" gives "030640615X".
        return isbn.filter { it.isLetterOrDigit() }.uppercase()
    }
}
