/*
 * Sends a GeofencingRequest and a PendingIntent to the location client through zzE. It extends
 * GeofenceApiOp rather than LocationApiOp and takes its completion source from zzcr.a(this)
 * instead of zzbb, so its result handling follows that base class.
 */
package location.fused;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzcr;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RequestGeofencesOp extends GeofenceApiOp {
    public final GeofencingRequest geofencingRequest;
    public final PendingIntent pendingIntent;

    public RequestGeofencesOp(GoogleApiClient googleApiClient, GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        super(googleApiClient);
        this.geofencingRequest = geofencingRequest;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void c(Api.AnyClient anyClient) {
        // Any throwable from the cast or from zzE, checked ones included, reaches the caller
        // unwrapped, because c declares no checked exceptions.
        try {
            zzdz locationClient = (zzdz) anyClient;
            TaskCompletionSource completionSource = zzcr.a(this);
            locationClient.zzE(this.geofencingRequest, this.pendingIntent, completionSource);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
