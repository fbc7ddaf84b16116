package unnamed

import android.graphics.Bitmap

/** A book the recommendation service suggests, with its cover when it could be loaded. */
data class RecommendedBook(
    val id: Long?,
    val title: String?,
    val cover: Bitmap?,
    val isbn: String?,
    val price: Float
)
