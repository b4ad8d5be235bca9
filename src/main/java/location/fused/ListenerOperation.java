/*
 * Callback through which ListenerRegistration.accept runs the remote step for a listener key,
 * given whether the registration was still active and the task to complete.
 */
package location.fused;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.tasks.TaskCompletionSource;

public interface ListenerOperation {
    void execute(zzdz locationClient, ListenerHolder.ListenerKey listenerKey, boolean registered, TaskCompletionSource taskCompletionSource) throws RemoteException;
}
