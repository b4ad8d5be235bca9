/*
 * Completes a Task with the LocationAvailability that the location client reports. zzb passes the
 * status and the value to TaskUtil, which either sets the result or fails the task with an
 * ApiException, depending on the status.
 */
package location.fused;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.location.zzw;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationAvailabilityCallback extends zzw {
    public final TaskCompletionSource taskSource;

    public LocationAvailabilityCallback(TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final void zzb(Status status, LocationAvailability availability) {
        TaskUtil.setResultOrApiException(status, availability, this.taskSource);
    }
}
