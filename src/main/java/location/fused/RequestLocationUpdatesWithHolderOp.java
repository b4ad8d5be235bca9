/*
 * Same flow as RequestLocationUpdatesOp, except that the call goes to zzt. The holder is wrapped
 * in a TaggedHolder with the value 16 and passed with the request and a completion source from
 * zzbb.a(this). Keep the two ops in step when changing the wrapper value or the argument order.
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

public final class RequestLocationUpdatesWithHolderOp extends LocationApiOp {
    public final ListenerHolder listenerHolder;
    public final LocationRequest request;

    public RequestLocationUpdatesWithHolderOp(GoogleApiClient googleApiClient, ListenerHolder listenerHolder, LocationRequest request) {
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
            locationClient.zzt(taggedHolder, this.request, completionSource);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
