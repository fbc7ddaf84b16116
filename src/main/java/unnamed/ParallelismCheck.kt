/*
 * Throws IllegalArgumentException for a parallelism below 1, such as 0.
 */
package unnamed

public fun checkParallelism(parallelism: Int) {
    require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
}
