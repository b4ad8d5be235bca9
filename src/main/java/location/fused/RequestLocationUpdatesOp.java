/*
 * Passes a ListenerHolder and a LocationRequest to the location client's zzs. c wraps the holder
 * in a TaggedHolder with the value 16 and hands zzs that wrapper, the request, and a completion
 * source from zzbb.a(this). The only difference from RequestLocationUpdatesWithHolderOp is the
 * target call.
 */
package location.fused;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.location.zzbb;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.bridge.TaggedHolder;

public final class RequestLocationUpdatesOp extends LocationApiOp {
    public final ListenerHolder listenerHolder;
    public final LocationRequest request;

    public RequestLocationUpdatesOp(GoogleApiClient googleApiClient, ListenerHolder listenerHolder, LocationRequest request) {
        super(googleApiClient);
        this.listenerHolder = listenerHolder;
        this.request = request;
    }

    @Override
    public final void c(Api.AnyClient anyClient) {
        try {
            zzdz locationClient = (zzdz) anyClient;
            // Each run of c creates its own wrapper around the same stored holder.
            TaggedHolder taggedHolder = new TaggedHolder(16, this.listenerHolder);
            TaskCompletionSource completionSource = zzbb.a(this);
            locationClient.zzs(taggedHolder, this.request, completionSource);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
