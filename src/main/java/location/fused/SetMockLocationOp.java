/*
 * Hands a Location to the location client's zzA as a LocationApiOp, together with a completion
 * source from zzbb.a(this).
 */
package location.fused;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzbb;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SetMockLocationOp extends LocationApiOp {
    public final Location location;

    public SetMockLocationOp(GoogleApiClient googleApiClient, Location location) {
        super(googleApiClient);
        this.location = location;
    }

    @Override
    public final void c(Api.AnyClient anyClient) {
        // The try also covers the cast, so a client that is not a zzdz fails through the same
        // rethrow as errors from zzA.
        try {
            zzdz locationClient = (zzdz) anyClient;
            TaskCompletionSource completionSource = zzbb.a(this);
            locationClient.zzA(this.location, completionSource);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
