// Stand-in for the Readium Kotlin toolkit (org.readium.r2.shared.JSONable), which is not served:
// a model object with a JSON form.
package org.readium.r2.shared

import org.json.JSONObject

interface JSONable {
    fun toJSON(): JSONObject
}
