package unnamed

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.nostra13.universalimageloader.core.ImageLoader
import com.talrenix.TalrenixApp
import com.talrenix.rest.responses.RecommendedBookResponse
import com.talrenix.utils.LogUtil
import com.talrenix.utils.Utils
import java.io.File
import java.io.FileNotFoundException

/**
 * Fetches the recommended books (the general ones, or those for a query) from the recommendation
 * service, keeps them for the widget and saves the answer as "recommended_books.json" in the
 * working directory (the working directory clean-up keeps "recommended_" files).
 */
class RecommendedBooksFetcher private constructor() {

    /**
     * Replaced as a whole list, so readers on other threads see either the old list or the new
     * one.
     */
    @Volatile
    var books: List<RecommendedBook> = emptyList()
        private set

    @Throws(FileNotFoundException::class)
    fun fetch(query: String) {
        store(TalrenixApp.instance!!.barillianceClient.getRecommendedBooks(query))
    }

    @Throws(FileNotFoundException::class)
    fun fetchDefault() {
        store(TalrenixApp.instance!!.barillianceClient.getRecommendedBooks())
    }

    /** A null answer (the client's failure) keeps what was fetched before. */
    @Throws(FileNotFoundException::class)
    private fun store(json: String?) {
        if (json == null) {
            return
        }
        // Parsed before saving, so malformed JSON throws and leaves both the file and books
        // unchanged.
        val responses = parse(json)
        // If saving throws, books keeps the previous list.
        Utils.saveTextToFile(File(TalrenixApp.workingDirectory, FILE_NAME).path, json)
        books = responses.map {
            // A book whose cover fails to load is kept, without its cover.
            try {
                it.toRecommendedBook(ImageLoader.getInstance())
            } catch (e: Exception) {
                LogUtil.w(e)
                it.toRecommendedBook(null as android.graphics.Bitmap?)
            }
        }
    }

    /** The answer is a JSON array of items, or an object holding one. */
    private fun parse(json: String): List<RecommendedBookResponse> {
        val element = JsonParser.parseString(json)
        // With several array fields, the first in iteration order wins; with none, the result is
        // an empty list.
        val array = if (element.isJsonArray) element.asJsonArray
        else element.asJsonObject.entrySet().firstOrNull { it.value.isJsonArray }?.value?.asJsonArray
        return array?.map { Gson().fromJson(it, RecommendedBookResponse::class.java) } ?: emptyList()
    }

    companion object {
        const val FILE_NAME = "recommended_books.json"

        private var instance: RecommendedBooksFetcher? = null

        /**
         * Synchronized so that concurrent first calls share one instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): RecommendedBooksFetcher {
            if (instance == null) {
                instance = RecommendedBooksFetcher()
            }
            return instance!!
        }
    }
}
