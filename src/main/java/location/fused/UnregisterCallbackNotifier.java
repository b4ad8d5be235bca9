/*
 * Sent by LocationCallbackAdapter.zzf. When notified, it calls zzc on the adapter's zzdr source
 * and does nothing else with the listener. For a ListenerRegistration, zzc marks the registration
 * inactive and unregisters its key.
 */
package location.fused;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationCallback;

public final class UnregisterCallbackNotifier implements ListenerHolder.Notifier {
    public final LocationCallbackAdapter adapter;

    public UnregisterCallbackNotifier(LocationCallbackAdapter locationCallbackAdapter) {
        this.adapter = locationCallbackAdapter;
    }

    @Override
    public final void notifyListener(Object obj) {
        LocationCallback locationCallback = (LocationCallback) obj;
        this.adapter.holderSource.zzc();
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
