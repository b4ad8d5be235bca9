/*
 * Sends zzx for the stored PendingIntent to the location client as a LocationApiOp. The completion
 * source comes from zzbb.a(this), and the third argument is always null. A failure comes back as a
 * Status on this op.
 */
package location.fused;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzbb;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RemovePendingIntentUpdatesOp extends LocationApiOp {
    public final PendingIntent pendingIntent;

    public RemovePendingIntentUpdatesOp(GoogleApiClient googleApiClient, PendingIntent pendingIntent) {
        super(googleApiClient);
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void c(Api.AnyClient anyClient) {
        // The try also covers the cast, so a client that is not a zzdz surfaces as a
        // ClassCastException through the same rethrow.
        try {
            zzdz locationClient = (zzdz) anyClient;
            TaskCompletionSource completionSource = zzbb.a(this);
            locationClient.zzx(this.pendingIntent, completionSource, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
