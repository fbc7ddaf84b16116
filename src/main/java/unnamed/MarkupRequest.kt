package unnamed

import com.talrenix.model.Markup

/**
 * Body of a markups sync request. Serialized with Gson it is {"markups": [...]}, the form of
 * MarkupsResponse that the sync endpoint takes and that the queued requests are read back as.
 */
class MarkupRequest(data: MarkupsData) {
    /**
     * Null when the data held no markups. Gson then leaves the field out of the body.
     */
    val markups: List<Markup>? = data.markups
}
