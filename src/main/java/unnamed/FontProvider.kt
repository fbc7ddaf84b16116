/*
 * Keeps typefaces in one shared map keyed by asset file name; getGeorgia and getArial pass fixed
 * names to get.
 */
package unnamed

import android.content.res.AssetManager
import android.graphics.Typeface

/**
 * Typefaces from the app's assets, each loaded once and kept.
 */
object FontProvider {
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    fun getGeorgia(assets: AssetManager): Typeface? = get(assets, "Georgia.ttf")

    @JvmStatic
    fun getArial(assets: AssetManager): Typeface? = get(assets, "Arial.ttf")

    /**
     * Synchronized so that two threads cannot load the same file at the same time and both write
     * to the map.
     */
    @JvmStatic
    @Synchronized
    fun get(assets: AssetManager, fileName: String): Typeface? {
        cache[fileName]?.let { return it }
        return try {
            Typeface.createFromAsset(assets, fileName).also { cache[fileName] = it }
        } catch (e: RuntimeException) {
            null
        }
    }
}
