package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * A markups sync request waiting to be sent (row of the markups table): [rawJson] is the request
 * body, [timestamp] when it was queued. An id of 0 gets a new row id on insert.
 */
@Entity(tableName = MarkupsSyncEntity.TABLE_NAME)
class MarkupsSyncEntity() {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Long = 0

    @ColumnInfo(name = ISBN)
    var isbn: String? = null

    @ColumnInfo(name = OPERATION_ID)
    var operationId: String? = null

    @ColumnInfo(name = RAWJSON)
    var rawJson: String? = null

    @ColumnInfo(name = TIMESTAMP, defaultValue = "CURRENT_TIMESTAMP")
    var timestamp: Long? = null

    /**
     * Every new entity starts with no sync attempts.
     */
    @ColumnInfo(name = SYNCATTEMPTS)
    var syncAttempts: Int = 0

    /**
     * Queues a new request with a fresh random operation id; the empty constructor leaves
     * operationId null.
     */
    constructor(isbn: String, rawJson: String, timestamp: Long) : this() {
        this.isbn = isbn
        this.rawJson = rawJson
        this.timestamp = timestamp
        // Differs on every call, even for the same ISBN and body.
        this.operationId = UUID.randomUUID().toString()
    }

    companion object {
        const val TABLE_NAME = "markups"
        const val ID = "ID"
        const val ISBN = "ISBN"
        const val OPERATION_ID = "OPERATION_ID"
        const val RAWJSON = "RAWJSON"
        const val TIMESTAMP = "TIMESTAMP"
        const val SYNCATTEMPTS = "SYNCATTEMPTS"
    }
}
