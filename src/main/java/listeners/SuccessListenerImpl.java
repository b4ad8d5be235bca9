package listeners;

import com.huawei.hmf.tasks.OnSuccessListener;

/**
 * Ignores the result; use where a listener is needed.
 */
public final class SuccessListenerImpl implements OnSuccessListener {
    @Override
    public final void onSuccess(Object result) {
    }
}
