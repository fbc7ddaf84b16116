/*
 * Builds the drawer's rows straight from the Action enum. Each row's label is its action's title
 * string, and a clicked row's position maps back to the same enum entry, which is posted on the
 * default EventBus.
 */
package com.talrenix.library.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.talrenix.events.DrawerMenuItemClickEvent
import com.talrenix.reader.R
import de.greenrobot.event.EventBus

/**
 * Content of the library's side drawer: one row per action; a tap posts DrawerMenuItemClickEvent
 * with the action, and the library screen carries it out.
 */
class DrawerMenu : Fragment() {

    /**
     * The declaration order is both the order of the rows and the index the click listener uses.
     * Reordering entries reorders the drawer without further changes.
     */
    enum class Action(val titleRes: Int) {
        STORE(R.string.drawer_menu_store),
        WISHLIST(R.string.drawer_menu_wishlist),
        SYNC(R.string.drawer_menu_sync),
        FILTERS(R.string.filters_activity_name),
        MULTIPLE_DOWNLOAD(R.string.drawer_menu_multiple_download),
        MY_ACCOUNT(R.string.menu_my_account),
        SETTINGS(R.string.menu_settings),
        REPORT_A_PROBLEM(R.string.drawer_menu_report_a_problem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.drawer_menu, container, false)
        val list = view.findViewById<ListView>(R.id.drawerMenuList)
        // One array feeds both the adapter's labels and the click lookup. Row n therefore always
        // posts actions[n].
        val actions = Action.values()
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                actions.map { getString(it.titleRes) })
        // The listener only posts the event. It does not close the drawer or react in any other
        // way.
        list.setOnItemClickListener { _, _, position, _ ->
            EventBus.getDefault().post(DrawerMenuItemClickEvent(actions[position]))
        }
        return view
    }
}
