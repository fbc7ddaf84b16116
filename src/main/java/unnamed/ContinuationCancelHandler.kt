package unnamed

class ContinuationCancelHandler(
    private val child: ym<*>
) : su0() {
    override fun A(cause: Throwable?) {
        child.H(child.v(B()))
    }
}
