/*
 * Calls zzw on the location client for a LocationCallback. The callback is identified by a
 * ListenerKey built from the callback object and the tag "LocationCallback", and zzw also gets
 * true and the completion source from zzbb.a(this).
 */
package location.fused;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.internal.location.zzbb;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationCallback;

public final class RequestLocationCallbackOp extends LocationApiOp {
    public final LocationCallback callback;

    public RequestLocationCallbackOp(GoogleApiClient googleApiClient, LocationCallback locationCallback) {
        super(googleApiClient);
        this.callback = locationCallback;
    }

    @Override
    public final void c(Api.AnyClient anyClient) {
        try {
            zzdz locationClient = (zzdz) anyClient;
            // The key is built fresh from the callback and its type tag rather than taken from a
            // stored holder, so this op needs only the callback reference.
            locationClient.zzw(ListenerHolders.createListenerKey(this.callback, "LocationCallback"), true, zzbb.a(this));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
