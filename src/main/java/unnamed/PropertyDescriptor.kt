package unnamed

/**
 * Extends KProperty with a typed getter and the const and lateinit flags.
 */
interface PropertyDescriptor<out V> : KProperty<V> {

    interface PropertyOwner<out T> {
        val property: PropertyDescriptor<T>
    }

    val getter: PropertyGetter<V>

    val isConst: Boolean

    val isLateinit: Boolean

    interface PropertyGetter<out V> : PropertyDescriptor.PropertyOwner<V>, KPropertyGetter<V>
}
