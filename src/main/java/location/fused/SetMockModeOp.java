/*
 * Chooses one of two client calls from the stored flag: true goes to zzy and false to zzz, each
 * given a completion source from zzbb.a(this). The choice is fixed when the op is constructed.
 */
package location.fused;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzbb;
import com.google.android.gms.internal.location.zzdz;

public final class SetMockModeOp extends LocationApiOp {
    public final boolean enable;

    public SetMockModeOp(GoogleApiClient googleApiClient, boolean enable) {
        super(googleApiClient);
        this.enable = enable;
    }

    @Override
    public final void c(Api.AnyClient anyClient) {
        try {
            zzdz locationClient = (zzdz) anyClient;
            boolean enabled = this.enable;
            if (enabled) {
                locationClient.zzy(zzbb.a(this));
                // The early return keeps the false branch from also running.
                return;
            }
            locationClient.zzz(zzbb.a(this));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
