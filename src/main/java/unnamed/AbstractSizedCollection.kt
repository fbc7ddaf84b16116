/*
 * Base collection whose subclasses must supply size as an abstract Kotlin property.
 */
package unnamed

abstract class AbstractSizedCollection<T> : java.util.AbstractCollection<T>() {
    abstract override val size: Int
}
