/*
 * Mutable property type exposing a listener that serves as both setter and (owner, value)
 * callback.
 */
package unnamed

import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty1

interface ChangeObservableProperty<T, V> : KProperty1<T, V>, KMutableProperty<V> {
   val changeListener: ChangeListener<T, V>

   interface ChangeListener<T, V> : KMutableProperty.Setter<V>, (T, V) -> Unit
}
