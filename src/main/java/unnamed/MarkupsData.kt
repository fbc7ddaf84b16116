package unnamed

import com.talrenix.model.Markup

/**
 * The markups of one sync request, built by SyncMarkupsTask.MarkupRequestFactory.
 */
class MarkupsData private constructor(val markups: List<Markup>?) {

    class Builder {
        private var markups: List<Markup>? = null

        /**
         * Returns this builder, so calls can be chained.
         */
        fun markups(markups: List<Markup>?): Builder {
            this.markups = markups
            return this
        }

        /**
         * Without a markups() call, markups is null, not an empty list.
         */
        fun build(): MarkupsData = MarkupsData(markups)
    }
}
