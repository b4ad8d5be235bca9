/*
 * Delivers one LocationResult to a LocationCallback through onLocationResult when the
 * ListenerHolder notifies its listener; nothing happens if notification fails.
 */
package location.fused;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationResultNotifier implements ListenerHolder.Notifier {
    public final LocationResult result;

    public LocationResultNotifier(LocationResult locationResult) {
        this.result = locationResult;
    }

    @Override
    public final void notifyListener(Object obj) {
        LocationCallback locationCallback = (LocationCallback) obj;
        locationCallback.onLocationResult(this.result);
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
