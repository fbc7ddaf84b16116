/*
 * Gives the action view of a menu item, or null for a null item.
 */
package unnamed

import android.view.MenuItem
import android.view.View

/**
 * Menu item helpers.
 */
object MenuItemHelper {
    @JvmStatic
    fun getActionView(item: MenuItem?): View? = item?.actionView
}
