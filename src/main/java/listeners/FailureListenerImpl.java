package listeners;

import com.huawei.hmf.tasks.OnFailureListener;

public final class FailureListenerImpl implements OnFailureListener {
    /**
     * Drops the exception; a failure has no effect here.
     */
    @Override
    public final void onFailure(Exception ex) {
    }
}
