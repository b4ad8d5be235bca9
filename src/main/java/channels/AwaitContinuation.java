/*
 * Holds the values a suspended call on the v_2 owner needs to resume. invokeSuspend stores the
 * resumed value in value, not result, then calls the owner's a method again with this object.
 */
package channels;

import coroutine.internal.v0_2;
import channels.v_2;
import mc.d_2;
import oc.c_2;

public final class AwaitContinuation extends c_2 {
    public Object result;
    public int label;
    public Object value;
    public Emitter emitter;
    public v0_2 job;
    public v_2 stage;
    public AtomicStateHolder state;
    public final v_2 owner;

    public AwaitContinuation(v_2 owner, d_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.value = $result;
        // flags the call as a resumption for the suspending method
        this.label |= Integer.MIN_VALUE;
        return this.owner.a(null, this);
    }
}
