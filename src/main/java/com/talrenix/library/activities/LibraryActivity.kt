package com.talrenix.library.activities

import android.os.Bundle
import com.talrenix.TalrenixApp
import com.talrenix.jobs.LibrarySyncJob
import com.talrenix.reader.R
import com.talrenix.ui.base.BaseActivity
import unnamed.BookshelfListFragment

/**
 * The user's library: the bookshelf in bookshelfContainer. When started with
 * EXTRA_SHOULD_SYNC_ON_START the library is synchronized with the server once, on first creation.
 */
class LibraryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.bookshelfContainer, BookshelfListFragment())
                .commit()
            if (intent.getBooleanExtra(EXTRA_SHOULD_SYNC_ON_START, false)) {
                syncLibrary()
            }
        }
    }

    private fun syncLibrary() {
        val app = TalrenixApp.getInstance()!!
        if (app.isNetworkConnected) {
            app.jobManager!!.addJobInBackground(LibrarySyncJob())
        }
    }

    companion object {
        const val EXTRA_SHOULD_SYNC_ON_START = "EXTRA_SHOULD_SYNC_ON_START"
        const val EXTRA_DOWNLOAD_BOOK = "EXTRA_DOWNLOAD_BOOK"
        const val EXTRA_OPEN_BOOK = "EXTRA_OPEN_BOOK"
    }
}
