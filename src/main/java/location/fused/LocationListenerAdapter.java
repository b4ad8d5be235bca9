/*
 * Forwards zzy callbacks to the current listener holder, fetched from the zzdr source each time.
 * Each Location goes out through a LocationNotifier, and zze sends an UnregisterListenerNotifier
 * that calls zzc on that source.
 */
package location.fused;

import android.location.Location;

import com.google.android.gms.internal.location.zzdr;
import com.google.android.gms.location.zzy;

public final class LocationListenerAdapter extends zzy {
    public final zzdr holderSource;

    public LocationListenerAdapter(zzdr source) {
        this.holderSource = source;
    }

    @Override
    public final void zzd(Location location) {
        this.holderSource.zza_5().notifyListener(new LocationNotifier(location));
    }

    @Override
    public final void zze() {
        this.holderSource.zza_5().notifyListener(new UnregisterListenerNotifier(this));
    }
}
