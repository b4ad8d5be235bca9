/*
 * Keeps the state of a suspended call into the static method w_2.b, so there is no owner field.
 * invokeSuspend saves the result and calls w_2.b again with null, null, false and this object.
 */
package channels;

import gd.b_2;
import gd.s_2;
import channels.w_2;
import mc.d_2;
import oc.c_2;

public final class ConsumeContinuation extends c_2 {
    public Object result;
    public int label;
    public boolean finished;
    public Emitter emitter;
    public s_2 source;
    public b_2 pipe;

    public ConsumeContinuation(d_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // flags the call as a resumption for the suspending method
        this.label |= Integer.MIN_VALUE;
        return w_2.b(null, null, false, this);
    }
}
