/*
 * A RemoteCall that removes a listener from the location client using its ListenerHolder key.
 * accept reads the key and, when it is present, passes the key and the task to zzD. If the holder
 * has no key, no remote call is made and the task is left uncompleted by this method.
 */
package location.fused;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzbi;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RemoveListenerCall implements RemoteCall {
    public final int type;
    public final ListenerHolder holder;

    @Override
    public final void accept(Object obj, Object resultObj) throws RemoteException {
        ListenerHolder listenerHolder = this.holder;
        int callType = this.type;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) resultObj;
        zzdz locationClient = (zzdz) obj;
        // Type 0 and every other type take the same path: a zzD call with the holder's key.
        switch (callType) {
            case 0:
                Api.ClientKey clientKey = zzbi.k;
                ListenerHolder.ListenerKey listenerKey = listenerHolder.getListenerKey();
                if (listenerKey != null) {
                    locationClient.zzD(listenerKey, taskCompletionSource);
                    return;
                }
                return;
            default:
                ListenerHolder.ListenerKey defaultListenerKey = listenerHolder.getListenerKey();
                if (defaultListenerKey != null) {
                    locationClient.zzD(defaultListenerKey, taskCompletionSource);
                    return;
                }
                return;
        }
    }

    /**
     * type selects the switch branch in accept. holder must be non-null, because accept reads its
     * key whatever the type.
     */
    public RemoveListenerCall(ListenerHolder listenerHolder, int type) {
        this.type = type;
        this.holder = listenerHolder;
    }
}
