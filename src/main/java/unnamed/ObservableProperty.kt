package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Implements the Observable delegate pattern for properties. You can override the [beforeChange] function
 * if you want to do validation before each change and you can override the [afterChange] function if you want
 * to react to the value change.
 */
abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {

    private var value = initialValue

    /**
     * Called after the value is changed.
     *
     * @param property The property descriptor object.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {
    }

    /**
     * Called before the value is changed.
     *
     * @param property The property descriptor object.
     * @param oldValue The old value of the property.
     * @param newValue The new proposed value of the property.
     * @return true if the change is accepted, false otherwise.
     */
    protected open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V) = true

    override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    /**
     * Returning false from beforeChange keeps the old value and skips afterChange. There is no
     * equality check, so assigning the current value still runs both hooks. afterChange runs after
     * the store, so reads inside it already return newValue.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        afterChange(property, oldValue, value)
    }
}
