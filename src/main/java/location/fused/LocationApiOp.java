/*
 * Base for location calls made through GoogleApiClient. Each subclass is bound to the API given by
 * zzbi.zzb and supplies its own c, and a failure is reported by returning the Status itself as the
 * Result.
 */
package location.fused;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.location.zzbi;

public abstract class LocationApiOp extends BaseImplementation.ApiMethodImpl {
    public LocationApiOp(GoogleApiClient googleApiClient) {
        super(zzbi.zzb, googleApiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }

    @Override
    public final void setResult(Object obj) {
        // Routes the untyped setResult to the Result overload; an argument that is not a Result
        // fails the cast.
        setResult((Result) obj);
    }
}
