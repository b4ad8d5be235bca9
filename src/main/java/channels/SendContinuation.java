/*
 * Carries the state of a suspended call on a t_2 owner and keeps an n_2 channel across the
 * suspension. invokeSuspend saves the result and calls the owner's a method again.
 */
package channels;

import channels.t_2;
import id.n_2;
import mc.d_2;
import oc.c_2;

public final class SendContinuation extends c_2 {
    public Object result;
    public int label;
    public n_2 channel;
    public final t_2 owner;

    public SendContinuation(t_2 owner, d_2 completion) {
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
