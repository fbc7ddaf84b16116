package unnamed

import java.lang.ref.WeakReference

class ClassLoaderRef(classLoader: ClassLoader) {
   private val loaderRef = WeakReference(classLoader)
   /**
    * Hash is fixed at construction, so it stays stable after the loader is collected.
    */
   private val hash = System.identityHashCode(classLoader)
   private var loader: ClassLoader? = classLoader

   fun setLoader(loader: ClassLoader?) {
      this.loader = loader
   }

   override fun equals(other: Any?): Boolean {
      // Compares weakly held loaders; a ref whose loader was collected equals only itself.
      return other === this || other is ClassLoaderRef && loaderRef.get() != null && loaderRef.get() === other.loaderRef.get()
   }

   override fun hashCode() = hash

   override fun toString() = loaderRef.get()?.toString() ?: "<null>"
}
