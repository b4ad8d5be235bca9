/*
 * Carries the state of a suspended call on an hd.c_2 owner and keeps a q_2 pipe across the
 * suspension. invokeSuspend saves the result and calls the owner's b method again.
 */
package channels;

import gd.q_2;
import mc.d_2;

public final class ReceiveContinuation extends oc.c_2 {
    public Object result;
    public int label;
    public q_2 pipe;
    public final hd.c_2 owner;

    public ReceiveContinuation(hd.c_2 owner, d_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // flags the call as a resumption for the suspending method
        this.label |= Integer.MIN_VALUE;
        return this.owner.b(null, (this));
    }
}
