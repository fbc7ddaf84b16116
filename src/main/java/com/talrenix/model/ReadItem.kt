/*
 * Holds one reading annotation tied to a book's isbn and a locator, and keeps it in that book's
 * markups JSON file on disk. An item is built empty, from an isbn and id, or from a Gson object
 * read from that file. toJson writes the same keys back with org.json, so the two formats
 * round-trip. An item created offline gets an id from generateOfflineId before saveToDisk appends
 * it under body.<keyArray>. removeFromDisk finds it again by id or offline id, and
 * addUnsynchronizedItem later carries items with an offline id into a server response that does
 * not list them.
 */
package com.talrenix.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import com.talrenix.utils.Utils
import java.io.Serializable
import java.security.InvalidParameterException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses can add their own fields by overriding toJson and assertMandatoryParams; the reader
 * id is fixed at construction and never changes afterwards.
 */
abstract class ReadItem : Serializable {
	@JvmField
	var id: Long? = null

	@JvmField
	var isbn: String? = null
	var locator: String? = null
	/**
	 * Reader id, set once: the first two constructors take it from the current session's user and
	 * throw if SessionManager has no instance, while the JSON constructor takes it from the reader
	 * key.
	 */
	private val idUser: Int
	private var converted = false
	private var pendingConversion = false
	@JvmField
	var creationDate = 0L
	var operationType: String? = null

	var offlineId: Long? = null

	constructor() {
		idUser = SessionManager.getInstance()!!.user.userId
	}

	constructor(isbn: String?, id: Long?) {
		idUser = SessionManager.getInstance()!!.user.userId
		this.isbn = isbn
		this.id = id
	}

	/**
	 * Every key except offlineId must be present, because Gson get returns null for a missing key
	 * and the accessor that follows then throws. The reader value is accepted whether it is stored
	 * as a number or as the string that toJson writes.
	 */
	constructor(json: JsonObject) {
		id = json.get(KEY_JSON_ID).asLong
		isbn = json.get(KEY_JSON_ISBN).asString
		locator = json.get(KEY_JSON_LOCATOR).asString
		idUser = json.get(KEY_JSON_READER).asInt
		converted = json.get(KEY_JSON_CONVERTED).asBoolean
		pendingConversion = json.get(
			KEY_JSON_PENDING_CONVERSION
		).asBoolean
		creationDate = json.get(KEY_JSON_DATE).asLong
		operationType = json.get(KEY_JSON_TYPE).asString

		if (json.has(KEY_JSON_OFFLINE_ID)) {
			offlineId = json.get(KEY_JSON_OFFLINE_ID).asLong
		}
	}

	/**
	 * Checks id, then isbn, then locator, and throws InvalidParameterException for the first one
	 * that is null; saveToDisk calls it before appending.
	 */
	open fun assertMandatoryParams() {
		if (id == null) {
			throw InvalidParameterException("Id cannot be null")
		} else if (isbn == null) {
			throw InvalidParameterException("Isbn cannot be null")
		} else if (locator == null) {
			throw InvalidParameterException("locator cannot be null")
		}
	}

	@Throws(JSONException::class)
	open fun toJson(): JSONObject {
		val jsonObject = JSONObject()
		jsonObject.put(KEY_JSON_ID, id)
		jsonObject.put(KEY_JSON_ISBN, isbn)
		jsonObject.put(KEY_JSON_LOCATOR, locator)
		jsonObject.put(KEY_JSON_READER, idUser.toString())
		jsonObject.put(KEY_JSON_CONVERTED, converted)
		jsonObject.put(
			KEY_JSON_PENDING_CONVERSION, pendingConversion
		)
		jsonObject.put(KEY_JSON_CREATOR, "VISOR")
		jsonObject.put(KEY_JSON_DATE, creationDate)
		jsonObject.put(KEY_JSON_TYPE, operationType)

		if (offlineId != null) {
			jsonObject.put(KEY_JSON_OFFLINE_ID, offlineId)
		}

		return jsonObject
	}

	/**
	 * Build an id for an unsynchronized item from the isbn, the current id and
	 * ID_SUFFIX_UNSYNCHRONIZED, and use it as both offline id and id.
	 */
	fun generateOfflineId() {
		// Digits are joined as text, so isbn "123" and id 45 give "12345000", which is 12345000. A
		// null isbn or id puts "null" into the string, and toLong then throws
		// NumberFormatException.
		offlineId = (isbn + id + ID_SUFFIX_UNSYNCHRONIZED).toLong()
		id = offlineId
	}

	/**
	 * The timestamp with ID_SUFFIX_UNSYNCHRONIZED, without the isbn: a 13-digit isbn plus a
	 * millisecond timestamp would exceed the Long range.
	 */
	fun generateOfflineId(timestamp: Long) {
		// Appending the suffix text multiplies the timestamp by 1000, so a timestamp of 1234
		// becomes 1234000.
		offlineId = (timestamp.toString() + ID_SUFFIX_UNSYNCHRONIZED).toLong()
		id = offlineId
	}

	fun removeFromDisk(keyArray: String?): Boolean {
		try {
			// The whole file is read and parsed on each call; an empty file returns false without
			// writing anything.
			val pathFile = Book.getMarkupsFilePath(isbn)
			val jsonContent = Utils.readFile(pathFile)


			if (jsonContent.isEmpty()) {
				LogUtil.w("Markups empty on disk")
				return false
			}

			val markupsJson: JsonObject = JsonParser().parse(jsonContent).asJsonObject
			val arrayMarkups: JsonArray =
				markupsJson.get("body").asJsonObject.getAsJsonArray(keyArray)

			for (itemRead in arrayMarkups) {
				val item = itemRead.asJsonObject
				val itemId = item.get(KEY_JSON_ID).asLong
				val itemOfflineId =
					if (item.has(KEY_JSON_OFFLINE_ID)) item.get(KEY_JSON_OFFLINE_ID).asLong else -1L

				// An entry matches when this item's id equals either the entry's id or its offline
				// id, and an entry without offlineId uses -1. A null id matches nothing, so the
				// method then returns false.
				if ((id != null && id!! == itemId) || (id != null && id!! == itemOfflineId)) {
					if (!arrayMarkups.remove(itemRead)) {
						LogUtil.w("Error removing item: " + id)
						continue
					}

					LogUtil.i("Removing item from file $id")
					// Only the first match is removed, and the entire document is rewritten with
					// it gone.
					Utils.saveTextToFile(pathFile, markupsJson.toString())

					return true
				}
			}
		} catch (e: Exception) {
			// Any failure to read the file, parse it or find body.<keyArray> is logged and
			// reported as false.
			LogUtil.e(e)
		}

		return false
	}

	/**
	 * @return False if error occurred. Null if item already exists. True if everything was right.
	 */
	fun saveToDisk(keyArray: String?): Boolean? {
		var result: Boolean?
		try {
			val pathFile = Book.getMarkupsFilePath(isbn)
			val jsonRecoded =
				JSONObject(Utils.readFile(pathFile))
			val arrayMarkups: JSONArray =
				jsonRecoded.getJSONObject("body").getJSONArray(keyArray)

			for (i in 0 until arrayMarkups.length()) {
				val item = arrayMarkups.getJSONObject(i)
				val itemId = item.getLong(KEY_JSON_ID)
				// The duplicate check uses offlineId only, compared with each entry's id and
				// offline id. When offlineId is null, no entry counts as a duplicate.
				if (offlineId != null && itemId == offlineId) {
					LogUtil.w("Already exists item with id $itemId")
					return null
				} else if (item.has(KEY_JSON_OFFLINE_ID)) {
					val itemOfflineId = item.getLong(KEY_JSON_OFFLINE_ID)

					if (offlineId != null && itemOfflineId == offlineId) {
						LogUtil.w(
							"Already exists item with id " + itemId
									+ " and offline id " + itemOfflineId
						)
						return null
					}
				}
			}

			LogUtil.d("Saving new item with id $id")
			// A missing mandatory field throws here, before the file is touched, and ends up as a
			// false result.
			assertMandatoryParams()
			arrayMarkups.put(toJson())

			// The file is rewritten with the whole parsed document plus the new entry at the end
			// of the array.
			Utils.saveTextToFile(pathFile, jsonRecoded.toString())

			result = true

		} catch (e: Exception) {
			LogUtil.e(e)
			result = false
		}

		return result
	}

	companion object {
		const val KEY_JSON_ID: String = "id"
		const val KEY_JSON_OFFLINE_ID: String = "offlineId"

		private const val KEY_JSON_ISBN = "isbn"
		private const val KEY_JSON_LOCATOR = "locator"
		private const val KEY_JSON_READER = "reader"
		private const val KEY_JSON_CONVERTED = "converted"
		private const val KEY_JSON_PENDING_CONVERSION = "pendingConversion"
		private const val KEY_JSON_CREATOR = "creator"
		private const val KEY_JSON_DATE = "creationDate"
		private const val KEY_JSON_TYPE = "operationType"

		private const val KEY_JSON_START_IRI: String = "startIri"
		private const val KEY_JSON_SECTION: String = "chapterNumber"
		private const val KEY_JSON_RESOURCE: String = "resourceNumber"
		private const val KEY_JSON_OFFSET: String = "offset"
		private const val KEY_JSON_BYTE_SECTION: String = "firstByteInSection"
		private const val KEY_JSON_BYTE_NUMBER: String = "byteNumber"

		/**
		 * Text for offline markups must be identified from online ones.
		 */
		private const val ID_SUFFIX_UNSYNCHRONIZED = "000"

		/**
		 * Add unsynchronized items to serverMarkups from localMarkups.
		 */
		@JvmStatic
		@Throws(JSONException::class)
		fun addUnsynchronizedItem(
			serverMarkups: JSONObject,
			localMarkups: JSONObject,
			arrayKey: String?
		) {
			// Generate array to better work
			val arrayIdOnLineItems: MutableList<Long> = ArrayList(
				serverMarkups.getJSONArray(arrayKey).length()
			)

			var item: JSONObject?
			var i = 0
			// Server items sit directly under arrayKey, while local items sit under body.arrayKey.
			// Every server id is collected first so that each local item can be checked against
			// them.
			while (i < serverMarkups.getJSONArray(arrayKey).length()) {
				item = serverMarkups.getJSONArray(arrayKey).getJSONObject(i)

				// Generate array to better work
				arrayIdOnLineItems.add(
					item.getLong(
						KEY_JSON_ID
					)
				)
				++i
			}


			for (j in 0 until localMarkups.getJSONObject("body").getJSONArray(arrayKey).length()) {
				item =
					localMarkups.getJSONObject("body").getJSONArray(arrayKey)
						.getJSONObject(j)

				// Only local items that carry an offlineId and whose id the server does not list
				// are appended, in local order, to serverMarkups in place. Example: with server
				// ids [1, 2] and local items 2 and 5000, both having offlineId, only item 5000 is
				// added. A local item 7 with no offlineId is skipped.
				if (item.has(KEY_JSON_OFFLINE_ID) && !arrayIdOnLineItems.contains(
						item.getLong(
							KEY_JSON_ID
						)
					)
				) {
					serverMarkups.getJSONArray(arrayKey).put(item)
				}
			}
		}
	}
}
