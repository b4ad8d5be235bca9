/*
 * Calls zzv on the location client for a LocationListener. The listener is identified by a
 * ListenerKey built from the listener object and the tag "LocationListener", and zzv also gets
 * true and the completion source from zzbb.a(this).
 */
package location.fused;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.internal.location.zzbb;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationListener;

public final class RequestLocationListenerOp extends LocationApiOp {
    public final LocationListener listener;

    public RequestLocationListenerOp(GoogleApiClient googleApiClient, LocationListener locationListener) {
        super(googleApiClient);
        this.listener = locationListener;
    }

    @Override
    public final void c(Api.AnyClient anyClient) {
        try {
            zzdz locationClient = (zzdz) anyClient;
            // The key is built fresh from the listener and its tag rather than taken from a stored
            // holder, so this op needs only the listener reference.
            locationClient.zzv(ListenerHolders.createListenerKey(this.listener, "LocationListener"), true, zzbb.a(this));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
