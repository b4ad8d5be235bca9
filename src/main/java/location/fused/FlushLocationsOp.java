/*
 * Issues a single zzB call on the location client as a GoogleApiClient API method, with a failure
 * reported as a Status (see LocationApiOp).
 */
package location.fused;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzbb;
import com.google.android.gms.internal.location.zzdz;

public final class FlushLocationsOp extends LocationApiOp {
    @Override
    public final void c(Api.AnyClient anyClient) {
        // The try also covers the cast, so a client that is not a zzdz fails through the same
        // rethrow.
        try {
            zzdz locationClient = (zzdz) anyClient;
            locationClient.zzB(zzbb.a(this));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public FlushLocationsOp(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased to Throwable, so the same object is thrown unchanged; the RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
