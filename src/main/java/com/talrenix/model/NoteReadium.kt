/*
 * Holds a note row for the NOTESREADIUM table, whose column names are in the companion object. The
 * constructor flattens a Readium Locator into href, type, title, locations and text, and the
 * locator property rebuilds one from those fields on each read. The progression is also copied
 * into its own field, matching the TOTAL_PROGRESSION column.
 */
package com.talrenix.model

import org.readium.r2.shared.publication.Locator
import unnamed.EnumLookup

class NoteReadium {

    constructor()

    /***************************************************************************************************************************************************************
     *
     * VARIABLES
     *
     **************************************************************************************************************************************************************/

    //Meta
    var id = 0L
    var isbnBook = ""
    var style = Style.NOTE

    //Locator
    var href = ""
    var type = ""
    var title: String? = null
    var locations = Locator.Locations()
    var text = Locator.Text()

    //Extra
    var annotation = ""
    var tint = 0

    var creation = 0L
    /**
     * Kept apart from locations: the locator getter reads locations, so changing this field alone
     * does not change the rebuilt locator.
     */
    var totalProgression = 0.0

    val locator: Locator get() {
        return Locator(this.href, this.type, this.title, this.locations, this.text)
    }

    enum class Style(val value: String) {
        NOTE("note");

        /**
         * Builds the lookup from all Style values keyed by their string value, passing NOTE as the
         * default.
         */
        companion object: EnumLookup<String, Style>(values(), Style::value, default = NOTE)
    }

    constructor(isbnBook: String, style: Style, tint: Int, locator: Locator, annotation: String, creation: Long) {
        this.isbnBook = isbnBook
        this.style = style
        this.tint = tint

        //Locator
        this.href = locator.href
        this.type = locator.type
        this.title = locator.title
        // A missing totalProgression in the locator is stored here as 0.0, while locations itself
        // keeps the null.
        this.totalProgression = locator.locations.totalProgression ?: 0.0
        this.locations = locator.locations
        this.text = locator.text

        this.annotation = annotation
        this.creation = creation
    }

    companion object {
        //NOTESREADIUM
        const val TABLE_NAME = "NOTESREADIUM"
        const val ID = "ID"
        const val ISBN_BOOK = "ISBN_BOOK"
        const val STYLE = "STYLE"

        const val HREF = "HREF"
        const val TYPE = "TYPE"
        const val TITLE = "TITLE"
        const val TOTAL_PROGRESSION = "TOTAL_PROGRESSION"
        const val LOCATIONS = "LOCATIONS"
        const val TEXT = "TEXT"

        const val ANNOTATION = "ANNOTATION"
        const val TINT = "TINT"

        const val CREATION_DATE = "CREATION_DATE"
    }

}
