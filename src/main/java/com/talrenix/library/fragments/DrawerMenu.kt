package com.talrenix.library.fragments

/**
 * The library's drawer menu: each entry the user picks is posted as a DrawerMenuItemClickEvent
 * carrying its Action.
 */
class DrawerMenu {

    enum class Action {
        LIBRARY,
        STORE,
        WISHLIST,
        MY_ACCOUNT,
        STATISTICS,
        SETTINGS,
        REPORT_A_PROBLEM,
        PRIVACY_POLICY
    }
}
