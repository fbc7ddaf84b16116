/*
 * Models a reading bookmark as a ReadItem stored under the "bookmarks" key, keeping its place as a
 * locator JSON string and, when built from one, as a parsed Readium Locator. Saving and removal go
 * through the inherited disk methods and, on success, schedule SyncReadItemsBookJob for this
 * bookmark. Equality uses the locator string and isbn, while hashing and ordering parse the
 * locator and use its position, so a sorted list runs in reading order.
 */
package com.talrenix.model

import com.google.gson.JsonObject
import com.talrenix.jobs.book.SyncReadItemsBookJob
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

class Bookmark: ReadItem, Comparable<Bookmark> {

    //META
    val title = "Marcador"

    //LOCATOR
    var locatorObject: Locator? = null

    /***************************************************************************************************************************************************************
     *
     * CONSTRUCTOR
     *
     **************************************************************************************************************************************************************/

    constructor(): super()

    constructor(isbn: String?, locator: String?, operationType: String): super() {
        this.isbn = isbn
        this.locator = locator
        this.operationType = operationType
        // Parses the locator JSON eagerly, so a null or malformed locator string throws here.
        this@Bookmark.locatorObject = Locator.fromJSON(JSONObject(this@Bookmark.locator!!))
    }

    constructor(isbn: String?, id: Long?): super(isbn, id)

    constructor(json: JsonObject?): super(json!!)

    companion object {
        const val TAG_JSON_BOOKMARKS = "bookmarks"

        private const val KEY_JSON_TITLE = "title"
    }

    /*****************************************************************************************************************************************************************
     *  DB
     ****************************************************************************************************************************************************************/

    fun saveToDisk(): Long {
        // A null result from the inherited save returns offlineId, true schedules a sync and
        // returns id, and false gives -1L; each non-null assert throws if the id it reads is
        // unset.
        var result = saveToDisk(TAG_JSON_BOOKMARKS) ?: return offlineId!!
        if (result) {
            SyncReadItemsBookJob.schedule(this)
            return this.id!!
        }
        return -1L
    }

    fun removeFromDisk(): Boolean {
        // Sync is scheduled only when the inherited removal reports success, so a failed removal
        // queues nothing.
        if (removeFromDisk(Bookmark.TAG_JSON_BOOKMARKS)) {
            SyncReadItemsBookJob.schedule(this)
            return true
        }
        return false
    }

    /*****************************************************************************************************************************************************************
     *  JSON
     ****************************************************************************************************************************************************************/

    override fun toJson(): JSONObject{
        // Extends the inherited JSON with the fixed title; the parent must return a non-null
        // object.
        val json = super.toJson()!!
        json.put(KEY_JSON_TITLE, title)
        return json
    }

    /*****************************************************************************************************************************************************************
     *  TOOLS
     ****************************************************************************************************************************************************************/

    override fun equals(other: Any?): Boolean {
        if(this === other) return true

        // Compares the raw locator strings, so two serializations of the same spot that differ in
        // text are not equal.
        if(other is Bookmark && this.locator == other.locator && this.isbn == other.isbn){
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Parses on every call and needs a non-null locator with a non-null position, else it
        // throws. Example: position 5 with isbn hash h gives (5+31)*31+h = 1116+h; with no isbn
        // the result is 1116. Equal locator strings give equal positions, so this agrees with
        // equals.
        val locatorLocal = Locator.fromJSON(JSONObject(this.locator!!))!!
        var result = 0
        isbn?.let {
            result = (((locatorLocal.locations.position!!.toInt() + 31) * 31) + it.hashCode())
            return result
        }
        return (((locatorLocal.locations.position!!.toInt() + 31) * 31) + result)
    }

    override fun compareTo(other: Bookmark): Int {
        if(other == null || this.locator == null) return 0

        // Bookmarks read from JSON or made from isbn and id hold only the locator string.
        val thisLocator = this.locatorObject ?: Locator.fromJSON(JSONObject(this.locator!!))!!
        val otherLocator = other.locatorObject ?: other.locator?.let { Locator.fromJSON(JSONObject(it)) }

        // A missing position on this side makes the two compare equal. Example: positions 3 and 7
        // give -1, positions 7 and 3 give 1.
        if(thisLocator.locations.position == null) return 0

        val thisPosition = thisLocator.locations.position!!
        // The other bookmark must have a locator with a position, otherwise this throws.
        val otherPosition = otherLocator!!.locations.position!!

        if(thisPosition > otherPosition){
            return 1
        } else if(thisPosition < otherPosition){
            return -1
        }
        return 0
    }

}
