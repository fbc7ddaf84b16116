package unnamed

import android.os.Handler
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import java.util.AbstractList
import java.util.concurrent.atomic.AtomicInteger

/**
 * A list of [GraphRequest]s that are executed together as one batch.
 */
class RequestBatch : AbstractList<GraphRequest> {
    /**
     * Backing list. Every list operation of the batch reads or writes it.
     */
    private val requests = ArrayList<GraphRequest>()
    private var handler: Handler? = null
    private var timeout = 0

    /**
     * Gets the name of the batch.
     * @return name The name of the batch.
     */
    var name: String? = null
        private set

    /**
     * Getter of the ID for the batch, taken from a counter shared by all batches.
     * @return id The identifier.
     */
    val id = counter.incrementAndGet().toString()
    /**
     * Kept in insertion order. addCallback drops duplicates.
     */
    private val callbacks = ArrayList<Callback>()

    /**
     * Constructor
     */
    @JvmOverloads
    constructor()


    /**
     * Constructor that adds the given [com.facebook.GraphRequest]s to the batch.
     *
     * @param requests a variable argument array of requests to execute as a batch
     */
    constructor(vararg requests: GraphRequest) {
        this.requests.addAll(requests.asList())
    }

    /**
     * Constructor that adds the given [com.facebook.GraphRequest]s to the batch.
     *
     * @param requests a collection of requests to execute as a batch
     */
    constructor(requests: Collection<GraphRequest>) {
        this.requests.addAll(requests)
    }

    fun interface Callback {
        fun onBatchCompleted(batch: RequestBatch)
    }

    /**
     * A [Callback] that is also told about the progress of a [RequestBatch].
     */
    interface ProgressCallback: Callback {
        /**
         * Called with the progress of the batch.
         * @param batch The batch.
         * @param current The current progress.
         * @param max The max progress.
         */
        fun onProgress(batch: RequestBatch, current: Long, max: Long)
    }

    public override operator fun get(index: Int): GraphRequest {
        return this.requests.get(index)
    }

    /**
     * Returns the request that was at the index before.
     */
    public override fun set(index: Int, element: GraphRequest): GraphRequest {
        return this.requests.set(index, element)
    }

    public override fun add(element: GraphRequest): Boolean {
        return this.requests.add(element)
    }

    public override fun add(index: Int, element: GraphRequest) {
        this.requests.add(index, element)
    }

    /**
     * Adds a [Callback] to the batch, unless it was already added.
     * @param callback The callback.
     */
    fun addCallback(callback: Callback) {
        // Uses equals, so adding the same callback twice keeps one entry.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    /**
     * AbstractList finds the first equal element by iterating and removes it through removeAt, so
     * the backing list changes.
     */
    override fun remove(element: GraphRequest): Boolean {
        return super.remove(element)
    }


    override fun removeAt(index: Int): GraphRequest {
        return this.requests.removeAt(index)
    }

    /**
     * Retrieves the requests of the batch.
     * @return a collection of requests
     */
    fun getRequests(): List<GraphRequest> {
        // Returns the backing list itself. Changes made through it change the batch.
        return requests
    }

    fun getTimeout(): Int {
        return this.timeout
    }

    override val size: Int
        get() = this.requests.size

    /**
     * Sets the handler attached to the batch.
     *
     * @param handler an existing handler that should be used to dispatch callbacks
     */
    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    /**
     * Gets the handler attached to the batch.
     *
     * @return handler
     */
    fun getHandler(): Handler? {
        return this.handler
    }

    /**
     * Retrieves the callbacks added to the batch.
     * @return a collection of callbacks
     */
    fun getCallbacks(): List<Callback> {
        return callbacks
    }

    /**
     * Only the requests are cleared. Callbacks, handler and timeout are kept.
     */
    override fun clear() {
        requests.clear()
    }

    override operator fun contains(element: GraphRequest): Boolean {
        return super.contains(element)
    }

    /**
     * Retrieves the zero indexed position of a GraphRequest in the batch.
     *
     * @param element the request to search for
     * @return position or -1 if the request isn't present in the batch
     */
    override fun indexOf(element: GraphRequest): Int {
        return super.indexOf(element)
    }

    /**
     * Retrieves the zero indexed position of the last appearance of `element` in the batch.
     *
     * @param element the request to search for
     * @return position or -1 if the request isn't present in the batch
     */
    override fun lastIndexOf(element: GraphRequest): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Executes the batch and waits for its results.
     *
     * @return the results of the requests
     */
    @Suppress(names = ["unused"])
    fun executeAndWait(): List<GraphResponse> {
        return executeAndWaitImpl()
    }

    /**
     * Executes the batch and waits for its results.
     *
     * @return the results of the requests
     */
    fun executeAndWaitImpl(): List<GraphResponse> {
        // Blocks the calling thread until every request in the batch has finished.
        return GraphRequest.executeBatchAndWait(this)
    }

    /**
     * Executes the batch asynchronously.
     *
     * @return the running execution of the batch
     */
    @Suppress(names = ["unused"])
    fun executeAsync(): GraphRequestAsyncTask {
        return executeAsyncImpl()
    }

    /**
     * Executes the batch asynchronously.
     *
     * @return the running execution of the batch
     */
    fun executeAsyncImpl(): GraphRequestAsyncTask {
        return GraphRequest.executeBatchAsync(this)
    }

    companion object {
        /**
         * Shared by all batches, so ids are distinct within the process and the first one is "1".
         */
        private val counter = AtomicInteger()
    }
}
