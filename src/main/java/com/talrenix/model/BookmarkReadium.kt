/*
 * Holds a bookmark row for the BOOKMARKSREADIUM table, whose column names sit in the companion
 * object. The Readium Locator is split into href, type, title and locations, with its text kept as
 * a JSON string, and the locator property rebuilds a Locator from those fields on each read.
 */
package com.talrenix.model

import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

class BookmarkReadium {

    constructor()

    /***************************************************************************************************************************************************************
     *
     * VARIABLES
     *
     **************************************************************************************************************************************************************/

    //Bookmark BD
    var id = 0L
    var isbnBook = ""
    var locatorText = ""
    var creation = 0L

    //Locator
    var href = ""
    var type = ""
    var title: String? = null
    var locations = Locator.Locations()

    //Extra
    val locator: Locator get() {
        // locatorText must hold a JSON object; the no-arg constructor's empty default makes
        // JSONObject throw here.
        return Locator(this.href, this.type, this.title, this.locations, Locator.Text.fromJSON(JSONObject(locatorText)))
    }

    constructor(isbn: String, locator: Locator, annotation: String, creation: Long) {

        //Meta
        this.isbnBook = isbn

        //Locator
        this.href = locator.href
        this.type = locator.type
        // A null title is saved as an empty string.
        this.title = locator.title ?: ""
        // Stored as the JSON of a newly created Locator.Text, which the locator getter parses
        // back.
        this.locatorText = Locator.Text().toJSON().toString()
        this.creation = creation

        this.locations = locator.locations
    }

    companion object {

        //BOOKMARKSREADIUM
        const val TABLE_NAME = "BOOKMARKSREADIUM"
        const val ID = "ID"
        const val ISBN_BOOK = "ISBN_BOOK"
        const val HREF = "HREF"
        const val LOCATOR_TEXT = "LOCATOR_TEXT"
        const val TYPE = "TYPE"
        const val TITLE = "TITLE"
        const val LOCATIONS = "LOCATIONS"

        const val CREATION_DATE = "CREATION_DATE"
    }

}
