/*
 * Carries the state of a suspended call on a p_2 owner. On resumption invokeSuspend saves the
 * result and calls the owner's d method again with this object.
 */
package channels;

import channels.p_2;
import mc.d_2;
import oc.c_2;

public final class CancelContinuation extends c_2 {
    public Object result;
    public int label;
    public p_2 stage;
    public final p_2 owner;

    public CancelContinuation(p_2 owner, d_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // flags the call as a resumption for the suspending method
        this.label |= Integer.MIN_VALUE;
        return this.owner.d(null, this);
    }
}
