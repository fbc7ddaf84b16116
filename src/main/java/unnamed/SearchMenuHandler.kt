package unnamed

import android.os.Bundle
import android.view.Menu
import com.talrenix.ui.base.BaseActivity

/**
 * The search entry of an activity's menu: built with the menu, kept across recreation, and
 * collapsed by the back key.
 */
interface SearchMenuHandler {
    /** Returns true when the back press was consumed. */
    fun collapseSearchOnBack(): Boolean

    fun setupSearchMenu(activity: BaseActivity, menu: Menu)

    /**
     * Pairs with saveState; both must use the same bundle keys.
     */
    fun restoreState(inState: Bundle)

    fun saveState(outState: Bundle)
}
