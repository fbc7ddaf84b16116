package com.talrenix.model

import androidx.room.TypeConverter
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

/**
 * Converters used by BooksReadiumDao_Impl: highlight styles are stored by their value
 * ("highlight"), bookmark locations as the locations JSON ("{}" when empty, the column default).
 */
class HighlightConverters {
    @TypeConverter
    fun styleFromString(value: String?): HighlightReadium.Style = HighlightReadium.Style.getOrDefault(value)

    /**
     * A null style is stored as null; reading maps any stored value through getOrDefault.
     */
    @TypeConverter
    fun styleToString(style: HighlightReadium.Style?): String? = style?.value

    @TypeConverter
    fun locationsFromString(value: String?): Locator.Locations =
        value?.let { runCatching { Locator.Locations.fromJSON(JSONObject(it)) }.getOrNull() } ?: Locator.Locations()

    @TypeConverter
    fun locationsToString(locations: Locator.Locations?): String? = locations?.toJSON()?.toString()
}
