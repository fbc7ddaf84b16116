package unnamed

import org.json.JSONArray
import org.json.JSONException
import org.readium.r2.shared.JSONable as JsonSerializable

/**
 * Entries keep list order; a JSONException from toJSON propagates.
 */
@Throws(JSONException::class)
internal fun List<JsonSerializable>.toJsonArray(): JSONArray {
    val array = map { obj: JsonSerializable -> obj.toJSON() }
    return JSONArray(array)
}
