/*
 * Turns a status-plus-boolean callback from the location client into a Task outcome: each zzb call
 * passes its Status and the boxed boolean to TaskUtil, which completes the stored
 * TaskCompletionSource.
 */
package location.fused;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.location.zzn;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BooleanResultCallback extends zzn {
    public final TaskCompletionSource taskSource;

    public BooleanResultCallback(TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final void zzb(Status status, boolean value) {
        TaskUtil.setResultOrApiException(status, Boolean.valueOf(value), this.taskSource);
    }
}
