// Stand-in for the Readium Kotlin toolkit (org.readium.r2.navigator.Navigator), which is not served:
// a navigator shows one publication and moves between locators; only the members the app calls.
package org.readium.r2.navigator

import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

interface Navigator {
    val publication: Publication

    /** Where the reader is now; emits each time it moves. */
    val currentLocator: StateFlow<Locator>

    fun go(locator: Locator, animated: Boolean = false, completion: () -> Unit = {}): Boolean

    fun go(link: Link, animated: Boolean = false, completion: () -> Unit = {}): Boolean

    fun goForward(animated: Boolean = false, completion: () -> Unit = {}): Boolean

    fun goBackward(animated: Boolean = false, completion: () -> Unit = {}): Boolean
}

/** A navigator that draws decorations (e.g. highlights), grouped by name. */
interface DecorableNavigator : Navigator {
    suspend fun applyDecorations(decorations: List<Decoration>, group: String)
}

/** A navigator whose user can select content. */
interface SelectableNavigator : Navigator {
    suspend fun currentSelection(): Selection?

    fun clearSelection()
}

/** The selected content: its locator carries the selected text. */
data class Selection(val locator: Locator)
