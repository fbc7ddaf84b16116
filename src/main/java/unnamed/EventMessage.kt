package unnamed

/**
 * A plain message posted on the event bus.
 */
class EventMessage(val message: String? = null)
