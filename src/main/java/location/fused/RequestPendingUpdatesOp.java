/*
 * Passes a PendingIntent and a LocationRequest to the location client's zzu, with a completion
 * source from zzbb.a(this). The constructor takes the request before the intent, but zzu receives
 * the intent first, so the argument orders differ.
 */
package location.fused;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzbb;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RequestPendingUpdatesOp extends LocationApiOp {
    public final PendingIntent pendingIntent;
    public final LocationRequest request;

    public RequestPendingUpdatesOp(GoogleApiClient googleApiClient, LocationRequest locationRequest, PendingIntent pendingIntent) {
        super(googleApiClient);
        this.pendingIntent = pendingIntent;
        this.request = locationRequest;
    }

    @Override
    public final void c(Api.AnyClient anyClient) {
        // Any throwable from the cast or from zzu, checked ones included, reaches the caller
        // unwrapped, because c declares no checked exceptions.
        try {
            zzdz locationClient = (zzdz) anyClient;
            TaskCompletionSource completionSource = zzbb.a(this);
            locationClient.zzu(this.pendingIntent, this.request, completionSource);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
