/*
 * Extension helpers that wrap primitive values in nullable or java.lang box objects.
 */
package unnamed

public fun Boolean.boxBoolean(): Boolean? = this
public fun Double.boxDouble(): java.lang.Double = java.lang.Double(this)
public fun Int.boxInt(): java.lang.Integer = java.lang.Integer(this)
public fun Long.boxLong(): java.lang.Long = java.lang.Long(this)
