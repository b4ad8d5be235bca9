package listeners;

import com.huawei.hmf.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/**
 * Hands the result to the callback, if there is one.
 */
public final class SuccessListenerImpl implements OnSuccessListener {
    public final Function1<Object, ?> callback;

    public SuccessListenerImpl(Function1<Object, ?> callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        if (callback != null) {
            callback.invoke(result);
        }
    }
}
