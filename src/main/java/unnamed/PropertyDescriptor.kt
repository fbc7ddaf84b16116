/*
 * Narrows KProperty so that its getter also exposes, through PropertyOwner, the property it
 * belongs to.
 */
package unnamed

import kotlin.reflect.KProperty

interface PropertyDescriptor<out V> : KProperty<V> {

    interface PropertyOwner<out T> {
        val property: PropertyDescriptor<T>
    }

    override val getter: PropertyGetter<V>

    override val isConst: Boolean

    override val isLateinit: Boolean

    interface PropertyGetter<out V> : PropertyDescriptor.PropertyOwner<V>, KProperty.Getter<V>
}
