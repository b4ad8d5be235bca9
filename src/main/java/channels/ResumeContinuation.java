/*
 * Carries the state of a suspended call on an e_2 owner. Unlike EmitContinuation, it stores the
 * resumed value in value, then calls the owner's d method again with this object.
 */
package channels;

import channels.e_2;
import mc.d_2;
import oc.c_2;

public final class ResumeContinuation extends c_2 {
    public Object result;
    public int label;
    public Object value;
    public e_2 stage;
    public final e_2 owner;

    public ResumeContinuation(e_2 owner, d_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.value = $result;
        // flags the call as a resumption for the suspending method
        this.label |= Integer.MIN_VALUE;
        return this.owner.d(null, this);
    }
}
