package com.talrenix.readium

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * Opens a publication in [ReaderActivity] and hands it back when the reader closes, so the caller
 * can close it (and delete its file when it was a temporary copy in the cache).
 * A Publication cannot travel in an Intent: it stays in this process, under an id put in the extras.
 */
class ReaderContract : ActivityResultContract<ReaderContract.Input, ReaderContract.Output?>() {

    data class Input(
        val publication: Publication,
        val initialLocator: Locator? = null,
        val showIndice: Boolean = false,
        val bookId: Long,
        val bookISBN: String
    )

    data class Output(
        val publication: Publication,
        val file: File,
        val deleteOnResult: Boolean
    )

    override fun createIntent(context: Context, input: Input): Intent {
        /**
         * A fresh id per launch, so readers opened one after another never share an entry.
         */
        val id = UUID.randomUUID().toString()
        /**
         * Held only in this process. parseIntent reads without removing, so a recreated reader
         * finds it again.
         */
        publications[id] = input.publication
        /**
         * A file under the cache directory counts as a temporary copy for the caller to delete.
         * Canonical paths let different spellings of one place agree.
         */
        val file = input.publication.file
        return Intent(context, ReaderActivity::class.java)
            .putExtra(EXTRA_PUBLICATION_ID, id)
            .putExtra(EXTRA_LOCATOR, input.initialLocator?.toJSON()?.toString())
            .putExtra(EXTRA_SHOW_INDICE, input.showIndice)
            .putExtra(EXTRA_BOOK_ID, input.bookId)
            .putExtra(EXTRA_BOOK_ISBN, input.bookISBN)
            .putExtra(EXTRA_FILE, file?.path)
            .putExtra(EXTRA_DELETE_ON_RESULT, file != null && file.canonicalPath.startsWith(context.cacheDir.canonicalPath))
    }

    /** Null when the reader returned no intent or the publication is no longer held. */
    override fun parseResult(resultCode: Int, intent: Intent?): Output? {
        val id = intent?.getStringExtra(EXTRA_PUBLICATION_ID) ?: return null
        // Removing releases the entry; a second result with the same id gets null.
        val publication = publications.remove(id) ?: return null
        // The path from the extras wins; the publication's own file is only the fallback.
        val path = intent.getStringExtra(EXTRA_FILE) ?: publication.file?.path ?: return null
        return Output(publication, File(path), intent.getBooleanExtra(EXTRA_DELETE_ON_RESULT, false))
    }

    companion object {
        private const val EXTRA_PUBLICATION_ID = "publicationId"
        private const val EXTRA_LOCATOR = "locator"
        private const val EXTRA_SHOW_INDICE = "showIndice"
        private const val EXTRA_BOOK_ID = "bookId"
        private const val EXTRA_BOOK_ISBN = "bookISBN"
        private const val EXTRA_FILE = "publicationPath"
        private const val EXTRA_DELETE_ON_RESULT = "deleteOnResult"

        private val publications = ConcurrentHashMap<String, Publication>()

        /** The reader's Input from its launching intent; null when the publication is gone (e.g. process restarted). */
        fun parseIntent(activity: Activity): Input? {
            val intent = activity.intent
            val publication = intent.getStringExtra(EXTRA_PUBLICATION_ID)?.let { publications[it] } ?: return null
            // An absent book id reads as -1 and an absent ISBN as an empty string.
            return Input(
                publication = publication,
                initialLocator = intent.getStringExtra(EXTRA_LOCATOR)?.let { Locator.fromJSON(JSONObject(it)) },
                showIndice = intent.getBooleanExtra(EXTRA_SHOW_INDICE, false),
                bookId = intent.getLongExtra(EXTRA_BOOK_ID, -1L),
                bookISBN = intent.getStringExtra(EXTRA_BOOK_ISBN) ?: ""
            )
        }
    }
}
