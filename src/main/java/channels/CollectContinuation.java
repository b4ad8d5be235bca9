/*
 * Carries the state of a suspended call on an m_2 owner and keeps the emitter across the
 * suspension. invokeSuspend saves the result and calls the owner's a method again.
 */
package channels;

import channels.m_2;
import mc.d_2;
import oc.c_2;

public final class CollectContinuation extends c_2 {
    public Object result;
    public int label;
    public m_2 stage;
    public Emitter emitter;
    public final m_2 owner;

    public CollectContinuation(m_2 owner, d_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // flags the call as a resumption for the suspending method
        this.label |= Integer.MIN_VALUE;
        return this.owner.a(null, this);
    }
}
