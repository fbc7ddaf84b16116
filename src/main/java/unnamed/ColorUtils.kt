/*
 * Formats a color int as a CSS rgba() string; without an opacity argument the alpha is alpha/255,
 * so 0x80 gives about 0.502.
 */
package unnamed

import android.graphics.Color

fun Int.toRgbaString(opacity: Double? = null): String {
    return "rgba(" + Color.red(this) + ", " + Color.green(this) + ", " + Color.blue(this) + ", " + (opacity ?: (Color.alpha(this).toDouble() / 255)) + ")"
}
