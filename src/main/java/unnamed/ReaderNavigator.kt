package unnamed

import org.readium.r2.navigator.Navigator

interface ReaderNavigator : Navigator {

  /**
   * Suspending, so it must be called from a coroutine.
   */
  suspend fun awaitResult(): ReaderResult


  fun close()

}
