package listeners;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.common.ResolvableApiException;

import kotlin.jvm.functions.Function1;

import pl.obsalix.msb.location.hms.HMSResolvableApiException;

public final class FailureListenerImpl implements OnFailureListener {
    public final Function1<Exception, ?> callback;

    public FailureListenerImpl(Function1<Exception, ?> callback) {
        this.callback = callback;
    }

    /**
     * Hands the exception to the callback, if there is one; a resolvable HMS failure goes as the msb
     * HMSResolvableApiException.
     */
    @Override
    public final void onFailure(Exception ex) {
        if (callback != null) {
            callback.invoke(ex instanceof ResolvableApiException ? new HMSResolvableApiException((ResolvableApiException) ex) : ex);
        }
    }
}
