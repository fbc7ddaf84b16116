// Stand-in for the Readium Kotlin toolkit (org.readium.r2.navigator.Decoration), which is not served:
// a decoration (e.g. a highlight) drawn by a navigator over a locator, with only the members the app calls.
package org.readium.r2.navigator

import android.os.Bundle
import org.readium.r2.shared.publication.Locator

@ExperimentalDecorator
data class Decoration(
    val id: String,
    val locator: Locator,
    val style: Style,
    val extras: Bundle = Bundle()
) {
    /** How a decoration looks; navigators draw the styles they know. */
    interface Style {
        data class Highlight(val tint: Int, val isActive: Boolean = false) : Style
    }
}
