/*
 * Forwards each device orientation update to whichever ListenerHolder is current, wrapping it in a
 * DeviceOrientationNotifier. The holder can be swapped or cleared, and every method here reads or
 * writes it under this object's monitor; holder must be set before any of them run.
 */
package location.fused;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.DeviceOrientation;
import com.google.android.gms.location.zzs;

public final class DeviceOrientationCallback extends zzs {
    public ListenerHolder holder;

    public final synchronized void replaceHolder(ListenerHolder listenerHolder) {
        ListenerHolder current = this.holder;
        if (current != listenerHolder) {
            current.clear();
            this.holder = listenerHolder;
        }
    }

    @Override
    public final void zzd(DeviceOrientation deviceOrientation) {
        ListenerHolder listenerHolder;
        // The holder is read under the lock but notified outside it, so a slow listener does not
        // block replaceHolder or clear.
        synchronized (this) {
            listenerHolder = this.holder;
        }
        listenerHolder.notifyListener(new DeviceOrientationNotifier(deviceOrientation));
    }

    public final synchronized void clear() {
        this.holder.clear();
    }
}
