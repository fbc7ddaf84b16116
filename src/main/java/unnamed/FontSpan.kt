package unnamed

import android.content.Context
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Span that draws its text with a typeface from the app's assets (file name, e.g.
 * "Roboto-Regular.ttf").
 */
class FontSpan(context: Context, fontFileName: String) : MetricAffectingSpan() {
    /**
     * Loaded once per span. Null when the asset can't be read, and the span then changes nothing.
     */
    private val typeface = FontProvider.get(context.assets, fontFileName)

    /**
     * Applying the typeface when measuring and when drawing keeps layout widths in line with the
     * drawn glyphs.
     */
    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        if (typeface != null) {
            paint.typeface = typeface
            // Keeps the subpixel flag so the font is measured and drawn the same way.
            paint.flags = paint.flags or Paint.SUBPIXEL_TEXT_FLAG
        }
    }
}
