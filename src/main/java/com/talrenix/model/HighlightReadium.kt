/*
 * Holds a highlight row for the HIGHLIGHTSREADIUM table, named by the companion's column
 * constants. Unlike the bookmark and note models, the location is kept only as a raw locator JSON
 * string, with a tint integer, annotation text and creation time beside it.
 */
package com.talrenix.model

import unnamed.EnumLookup

class HighlightReadium {

    constructor()

    /***************************************************************************************************************************************************************
     *
     * VARIABLES
     *
     **************************************************************************************************************************************************************/

    //Meta
    var id = 0L
    var isbnBook = ""
    var style = Style.HIGHLIGHT

    //Locator
    var locatorJson = ""

    //Extra
    var annotation = ""
    var tint = 0

    var creation = 0L

    enum class Style(val value: String) {
        HIGHLIGHT("highlight");

        /**
         * Builds the lookup from all Style values keyed by their string value, passing HIGHLIGHT
         * as the default.
         */
        companion object: EnumLookup<String, Style>(values(), Style::value, default = HIGHLIGHT)
    }

    /**
     * Leaves id at 0 and style at HIGHLIGHT; locatorJson is stored as given, without parsing.
     */
    constructor(isbnBook: String, tint: Int, locatorJson:String, annotation: String, creation: Long){
        this.isbnBook = isbnBook
        this.tint = tint
        this.locatorJson = locatorJson
        this.annotation = annotation
        this.creation = creation
    }

    companion object {

        //HIGHLIGHTREADIUM
        const val TABLE_NAME = "HIGHLIGHTSREADIUM"
        const val ID = "ID"
        const val ISBN_BOOK = "ISBN_BOOK"
        const val STYLE = "STYLE"
        const val LOCATORJSON = "LOCATORJSON"
        const val ANNOTATION = "ANNOTATION"
        const val TINT = "TINT"

        const val CREATION_DATE = "CREATION_DATE"
    }

}
