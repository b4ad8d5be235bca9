/*
 * Keeps one listener registration with the location client and runs it as a RemoteCall. accept
 * reads the holder's key and the registration flag under the lock, clears the holder, and then
 * hands the key and flag to the ListenerOperation outside the lock. zza_5 and zzb read and swap
 * the holder. zzc marks the registration inactive and asks the zzbi client to unregister by key.
 * Every method here touches holder and registered under this object's monitor.
 */
package location.fused;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzbi;
import com.google.android.gms.internal.location.zzdr;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListenerRegistration implements RemoteCall, zzdr {
    public final zzbi client;
    public ListenerHolder holder;
    public final ListenerOperation operation;
    public boolean registered;

    @Override
    public final void accept(Object obj, Object resultObj) throws RemoteException {
        boolean stillRegistered;
        zzdz locationClient = (zzdz) obj;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) resultObj;
        ListenerHolder.ListenerKey listenerKey;
        synchronized (this) {
            listenerKey = this.holder.getListenerKey();
            stillRegistered = this.registered;
            this.holder.clear();
        }
        // If there is no key there is nothing to act on, so the task completes with false and no
        // remote call is made.
        if (listenerKey == null) {
            taskCompletionSource.setResult(Boolean.FALSE);
        } else {
            this.operation.execute(locationClient, listenerKey, stillRegistered, taskCompletionSource);
        }
    }

    @Override
    public final synchronized ListenerHolder zza_5() {
        return this.holder;
    }

    @Override
    public final synchronized void zzb(ListenerHolder listenerHolder) {
        ListenerHolder current = this.holder;
        if (current != listenerHolder) {
            current.clear();
            this.holder = listenerHolder;
        }
    }

    @Override
    public final void zzc() {
        ListenerHolder.ListenerKey listenerKey;
        synchronized (this) {
            // The flag is dropped before the unregister call, so any later accept passes false to
            // the operation.
            this.registered = false;
            listenerKey = this.holder.getListenerKey();
        }
        if (listenerKey != null) {
            this.client.doUnregisterEventListener(listenerKey, 2441);
        }
    }

    public ListenerRegistration(zzbi api, ListenerHolder listenerHolder, ListenerOperation listenerOperation) {
        this.client = api;
        this.registered = true;
        this.holder = listenerHolder;
        this.operation = listenerOperation;
    }
}
