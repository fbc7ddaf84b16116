package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Base of the app's background tasks: they share one worker thread, so they run in order. */
abstract class AsyncTaskBase {
    companion object {
        /**
         * One worker thread, so submitted tasks run one at a time, in submission order.
         */
        @JvmStatic
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
