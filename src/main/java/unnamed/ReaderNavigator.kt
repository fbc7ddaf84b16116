package unnamed

import com.talrenix.readium.ReaderContract.Output as ReaderResult
import org.readium.r2.navigator.Navigator

interface ReaderNavigator : Navigator {

  /**
   * Suspending, so it must be called from a coroutine.
   */
  suspend fun awaitResult(): ReaderResult


  fun close()

}
