/*
 * Float user setting that moves by fixed steps between min and max; a step that would cross a
 * bound is skipped, and toString appends the suffix.
 */
package unnamed

import org.readium.r2.shared.UserSetting

class SteppedFloatSetting(var value: Float, val min: Float, val max: Float, val step: Float, val suffix: String, ref: String, name: String): UserSetting(ref, name) {
    fun decrement() {
        value -= if (value - step >= min) step else 0F
    }

    fun increment() {
        value += if (value + step <= max) step else 0F
    }

    override fun toString(): String = "$value$suffix"
}
