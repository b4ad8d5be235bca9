/*
 * Descriptor that changes a node's NEXT link from itself to either the new node or the saved
 * `next`. `prepare` succeeds only while the queue state is still `expected`.
 */
package coroutine.internal

class PerformOpDesc(
    @JvmField val node: atomic.Node,
    @JvmField val queue: StateMachine,
    expected: StateSnapshot?
) : atomic.AtomicOperation() {
    @JvmField
    var next: atomic.Node? = null

    @JvmField
    val expected: Any? = expected

    override fun prepare(o: Any?): symbols.UrlBuilder? {
        return if (queue.currentState() === expected) null else atomic.Markers.CONDITION_FAILED
    }

    override fun complete(o: Any?, n1: Any?) {
        val affectedNode = o as atomic.Node
        val succeeded = (n1 == null)
        // A null decision means success and links `node`; otherwise the saved `next` is restored.
        val update = if (succeeded) node else next
        if (update != null) {
            val updater = atomic.Node.NEXT
            // The loop retries while the link still holds this descriptor and stops once another
            // thread has replaced it.
            do {
                if (updater.compareAndSet(affectedNode, this, update)) {
                    if (succeeded) {
                        val originalNext = next
                        node.completeAdd(originalNext!!)
                    }
                    return
                }
            } while (updater.get(affectedNode) === this)
        }
    }
}
