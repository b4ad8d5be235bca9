/*
 * Abstract base that only subclasses can build, with a shared DEFAULT_VALUE of zero.
 */
package app.work

public abstract class WorkBaseAdapter protected constructor() :
    kotlin.jvm.internal.g_2(0, null, null, null, 0), vc.s_2 {

    public companion object {
        @JvmField
        public val DEFAULT_VALUE: Int = 0
    }
}
