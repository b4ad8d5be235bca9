/*
 * Turns zzv callbacks into notifications on the current listener holder. Results and availability
 * are wrapped in their notifiers, and zzf sends an UnregisterCallbackNotifier that calls zzc on
 * the same source. The holder is fetched from the zzdr source on every event, so a swapped holder
 * is used from the next event on.
 */
package location.fused;

import com.google.android.gms.internal.location.zzdr;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.zzv;

public final class LocationCallbackAdapter extends zzv {
    public final zzdr holderSource;

    public LocationCallbackAdapter(zzdr source) {
        this.holderSource = source;
    }

    @Override
    public final void zzd(LocationResult locationResult) {
        this.holderSource.zza_5().notifyListener(new LocationResultNotifier(locationResult));
    }

    @Override
    public final void zze(LocationAvailability locationAvailability) {
        this.holderSource.zza_5().notifyListener(new LocationAvailabilityNotifier(locationAvailability));
    }

    @Override
    public final void zzf() {
        this.holderSource.zza_5().notifyListener(new UnregisterCallbackNotifier(this));
    }
}
