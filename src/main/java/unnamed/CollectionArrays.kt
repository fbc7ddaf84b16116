/*
 * Copies a collection's elements into an array, sizing from size but following the iterator, so a
 * collection that yields more or fewer elements than its size reports still gets exactly what it
 * yields copied.
 */
package unnamed

import java.util.Arrays

internal object CollectionArrays {

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size != 0) {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                var result: Array<Any?> = arrayOfNulls<Any>(size)
                var i = 0
                while (true) {
                    result[i++] = iterator.next()
                    if (i >= result.size) {
                        if (!iterator.hasNext()) return result
                        // Grow by about half, capped just below Int.MAX_VALUE
                        var newSize = (i * 3 + 1) ushr 1
                        // newSize drops to i or below only when i*3+1 overflows; for example i =
                        // 10 gives 31 ushr 1 = 15, so the copy grows to 15 slots.
                        if (newSize <= i) {
                            if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            newSize = Int.MAX_VALUE - 2
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        // Fewer elements came than size reported, so the copy is trimmed to the i
                        // elements read.
                        return Arrays.copyOf(result, i)
                    }
                }
            }
        }
        // Returned for a zero size or an iterator with no elements; this one shared instance goes
        // to every such caller.
        return EMPTY_ARRAY
    }

    @JvmField
    val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

    @JvmStatic
    fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            // With no elements, a null in slot 0 marks the end for the caller.
            if (array.size > 0) array[0] = null
            return array
        }
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // Reuses the caller's array when size fits in it, otherwise allocates one of the same
            // component type with length size.
            @Suppress("UNCHECKED_CAST")
            var result: Array<Any?> =
                if (size <= array.size) array
                else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // Grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (i * 3 + 1) ushr 1
                    if (newSize <= i) {
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // Mark the end of the elements in the caller's array
                        array[i] = null
                        return array
                    }
                    return Arrays.copyOf(result, i)
                }
            }
        }
        // The iterator was empty despite a nonzero size, so this is handled like the size-zero
        // case.
        if (array.size > 0) array[0] = null
        return array
    }
}
