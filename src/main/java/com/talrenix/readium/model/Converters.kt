package com.talrenix.readium.model

import androidx.room.TypeConverter
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

/**
 * Room converters of the reader database: a Locator is stored as its JSON text (the form kept in
 * BOOKS.PROGRESSION); text that is not a locator reads back as null.
 */
class Converters {
    @TypeConverter
    fun locatorToString(locator: Locator?): String? = locator?.toJSON()?.toString()

    /**
     * runCatching turns unparsable text into null instead of failing the read; null in gives null
     * out.
     */
    @TypeConverter
    fun locatorFromString(value: String?): Locator? =
        value?.let { runCatching { Locator.fromJSON(JSONObject(it)) }.getOrNull() }
}
