/*
 * Adapts between callers by storing two untyped references and a variant number. The processor
 * constructor sets variant 0 and the view constructor sets variant 1. Each method casts primary or
 * secondary to the type it needs, so a method called on an instance built another way fails with
 * ClassCastException. The observer callbacks pass results through the mapper held in secondary on
 * to the observer held in primary.
 */
package app.work

import hb.c0_2

public class ObserverAdapter(
    public var primary: Any?,
    public val variant: Int,
    public val secondary: Any?,
) : c0_2<Any> {

    public constructor(processor: u2.e_2, workTaskExecutor: f3.a_2) : this(processor, 0, workTaskExecutor)

    public constructor(view: v.a_2) : this(null, 1, view)

    public fun applyPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val target = secondary as v.a_2
        target.p.set(left, top, right, bottom)
        val padding = target.o
        // The values stored in o are added to the given ones before the call.
        v.a_2.a(target, left + padding.left, top + padding.top, right + padding.right, bottom + padding.bottom)
    }

    public fun submitTask(workSpecId: u2.k_2, code: Int) {
        val task = d3.m_2(primary as u2.e_2, workSpecId, false, code)
        (secondary as q9.p_2).d(task)
    }

    override public fun onError(throwable: Throwable) {
        @Suppress("UNCHECKED_CAST")
        (primary as c0_2<Any>).onError(throwable)
    }

    override public fun onSubscribe(disposable: jb.b_2) {
        @Suppress("UNCHECKED_CAST")
        (primary as c0_2<Any>).onSubscribe(disposable)
    }

    override public fun onSuccess(obj: Any) {
        val mapped: Any
        try {
            @Suppress("UNCHECKED_CAST")
            mapped = (secondary as lb.n_2<Any, Any>).apply(obj)
            nb.g_2.b(mapped, "The mapper function returned a null value.")
        } catch (e: Throwable) {
            // A throw from the mapper goes to the primary's onError, and the method returns
            // without calling onSuccess.
            c3.f_2.D(e)
            onError(e)
            return
        }
        @Suppress("UNCHECKED_CAST")
        (primary as c0_2<Any>).onSuccess(mapped)
    }

    override public fun toString(): String {
        return when (variant) {
            // For variant 3, primary is taken to be the text.
            3 -> primary as String
            else -> super.toString()
        }
    }
}
