/*
 * Carries one DeviceOrientation to a listener. A ListenerHolder calls notifyListener with its
 * registered listener, which must be a DeviceOrientationListener, and the stored orientation goes
 * to onDeviceOrientationChanged. Nothing happens when notification fails.
 */
package location.fused;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.DeviceOrientation;
import com.google.android.gms.location.DeviceOrientationListener;

public final class DeviceOrientationNotifier implements ListenerHolder.Notifier {
    public final DeviceOrientation orientation;

    public DeviceOrientationNotifier(DeviceOrientation deviceOrientation) {
        this.orientation = deviceOrientation;
    }

    @Override
    public final void notifyListener(Object obj) {
        ((DeviceOrientationListener) obj).onDeviceOrientationChanged(this.orientation);
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
