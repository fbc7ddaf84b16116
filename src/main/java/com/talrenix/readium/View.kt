package com.talrenix.readium

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores clicks coming within [interval] ms of the last handled one, so a
 * double tap does not open a book twice.
 */
fun View.singleClick(interval: Long = 600L, action: (View) -> Unit) {
    // Kept per listener. With the 600 ms default, clicks at 1000 and 1400 ms run once; one at 1700
    // runs again.
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= interval) {
            last = now
            action(it)
        }
    }
}
