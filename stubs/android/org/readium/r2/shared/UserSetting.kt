// Stand-in for the Readium Kotlin toolkit (org.readium.r2.shared.UserSetting), which is not served:
// base of the reader's user settings, a reference and a display name.
package org.readium.r2.shared

open class UserSetting(var ref: String, var name: String)
