package com.talrenix.readium

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The reader behind [ReaderContract], still a shell: it takes the contract's extras, shows the
 * publication's title and returns them as its result, so the caller closes the publication. The
 * navigator and ReaderViewModel are not wired in yet.
 */
class ReaderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = ReaderContract.parseIntent(this)
        if (input == null) {
            finish()
            return
        }
        title = input.publication.metadata.title
        setContentView(TextView(this).apply { text = input.publication.metadata.title })
        setResult(Activity.RESULT_OK, Intent().putExtras(intent))
    }
}
