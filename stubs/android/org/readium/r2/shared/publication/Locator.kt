// Stand-in for the Readium Kotlin toolkit (org.readium.r2.shared.publication.Locator), which is not served:
// only the members the app calls, with Readium's JSON form (https://readium.org/architecture/models/locators/).
package org.readium.r2.shared.publication

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable

/** A precise location in a publication: the resource [href] and [type], and where in it. */
data class Locator(
    val href: String,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text()
) : JSONable {

    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
        val otherLocations: Map<String, Any> = emptyMap()
    ) : JSONable {
        override fun toJSON(): JSONObject = JSONObject(otherLocations).apply {
            if (fragments.isNotEmpty()) put("fragments", JSONArray(fragments))
            put("progression", progression)
            put("position", position)
            put("totalProgression", totalProgression)
        }

        companion object {
            fun fromJSON(json: JSONObject?): Locations {
                if (json == null) return Locations()
                // A "fragments" value given as a single string is dropped here, while Readium
                // accepts either an array or a single string.
                val fragments = json.optJSONArray("fragments")
                    ?.let { array -> (0 until array.length()).map { array.getString(it) } }
                    ?: json.optString("fragment", "").takeIf { it.isNotEmpty() }?.let { listOf(it) }
                    ?: emptyList()
                val known = setOf("fragments", "fragment", "progression", "position", "totalProgression")
                val others = json.keys().asSequence().filter { it !in known }.associateWith { json.get(it) }
                return Locations(
                    fragments = fragments,
                    progression = json.optDouble("progression", Double.NaN).takeIf { it in 0.0..1.0 },
                    position = json.optInt("position", 0).takeIf { it > 0 },
                    totalProgression = json.optDouble("totalProgression", Double.NaN).takeIf { it in 0.0..1.0 },
                    otherLocations = others
                )
            }
        }
    }

    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null
    ) : JSONable {
        override fun toJSON(): JSONObject = JSONObject().apply {
            put("before", before)
            put("highlight", highlight)
            put("after", after)
        }

        companion object {
            fun fromJSON(json: JSONObject?): Text = Text(
                before = json?.optNullableString("before"),
                highlight = json?.optNullableString("highlight"),
                after = json?.optNullableString("after")
            )
        }
    }

    override fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href)
        put("type", type)
        put("title", title)
        locations.toJSON().takeIf { it.length() > 0 }?.let { put("locations", it) }
        text.toJSON().takeIf { it.length() > 0 }?.let { put("text", it) }
    }

    companion object {
        /** Null when [json] is null or lacks href or type, as in Readium. */
        fun fromJSON(json: JSONObject?): Locator? {
            val href = json?.optNullableString("href") ?: return null
            val type = json.optNullableString("type") ?: return null
            return Locator(
                href = href,
                type = type,
                title = json.optNullableString("title"),
                locations = Locations.fromJSON(json.optJSONObject("locations")),
                text = Text.fromJSON(json.optJSONObject("text"))
            )
        }
    }
}

private fun JSONObject.optNullableString(name: String): String? =
    if (has(name) && !isNull(name)) getString(name) else null
