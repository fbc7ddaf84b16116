/*
 * Fetches a ViewModel from a store and factory on the first read of value, and caches it for later
 * reads.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

class ViewModelLazy<VM : ViewModel>(
   private val viewModelClass: KClass<VM>,
   private val storeProducer: () -> ViewModelStore,
   private val factoryProducer: () -> ViewModelProvider.Factory
) : Lazy<VM> {
   private var cachedViewModel: VM? = null

   override val value: VM
      get() {
         val viewModel = cachedViewModel
         // The producers are only called while nothing is cached; after that the same instance is
         // returned without touching the store.
         return if (viewModel == null) {
            val factory = factoryProducer()
            val store = storeProducer()
            return ViewModelProvider(store, factory).get(viewModelClass.java).also {
               cachedViewModel = it
            }
         } else {
            viewModel
         }
      }

   override fun isInitialized() = cachedViewModel != null
}
