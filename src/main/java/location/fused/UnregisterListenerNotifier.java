/*
 * Sent by LocationListenerAdapter.zze. When notified, it calls zzc on the adapter's zzdr source
 * and does nothing else with the listener. For a ListenerRegistration, zzc marks the registration
 * inactive and unregisters its key.
 */
package location.fused;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationListener;

public final class UnregisterListenerNotifier implements ListenerHolder.Notifier {
    public final LocationListenerAdapter adapter;

    public UnregisterListenerNotifier(LocationListenerAdapter locationListenerAdapter) {
        this.adapter = locationListenerAdapter;
    }

    @Override
    public final void notifyListener(Object obj) {
        LocationListener locationListener = (LocationListener) obj;
        this.adapter.holderSource.zzc();
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
