/*
 * Converts each JSONable with toJSON and wraps the resulting list in one JSONArray.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONException
import org.readium.r2.shared.JSONable

@Throws(JSONException::class)
internal fun List<JSONable>.toJsonArray(): JSONArray {
    val array = map { obj: JSONable -> obj.toJSON() }
    return JSONArray(array)
}
