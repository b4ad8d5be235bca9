/*
 * Ties one result key to its owner's lifecycle and delivers results to the callback. On start it
 * puts an ObserverWrapper for the key into the registry's observers map. It then delivers any
 * result that was waiting for the key, first from pendingResults and then from a parceled
 * ActivityResult in savedState. On stop it removes only the map entry, and on destroy it
 * unregisters the key through the registry.
 */
package app.activityresult;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import contract.ResultContract;

import java.util.HashMap;

public final class ActivityResultObserver implements LifecycleEventObserver {
    public final String key;
    public final ResultRegistry registry;
    public final ResultCallback callback;
    public final ResultContract contract;

    public ActivityResultObserver(ResultRegistry registry, String key, ResultCallback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Object result;
        if (Lifecycle.Event.ON_START.equals(event)) {
            // The wrapper is put into the map before stored results are replayed, so the key is
            // registered again before the callback runs.
            this.registry.observers.put(this.key, new ObserverWrapper(this.contract, this.callback));
            HashMap<String, Object> hashMap = this.registry.pendingResults;
            if (hashMap.containsKey(this.key)) {
                result = hashMap.get(this.key);
                // The entry is removed as soon as it is read, so the same pending result cannot be
                // handed over on a later start.
                hashMap.remove(this.key);
                this.callback.onResult(result);
            }
            Object activityResult = this.registry.savedState.getParcelable(this.key);
            if (activityResult != null) {
                this.registry.savedState.remove(this.key);
                // The saved entry is removed before parsing, and the contract turns the stored m
                // and n fields into the value the callback gets.
                this.callback.onResult(this.contract.parseResult(((ActivityResult) activityResult).m, ((ActivityResult) activityResult).n));
                return;
            }
            return;
        } else if (Lifecycle.Event.ON_STOP.equals(event)) {
            this.registry.observers.remove(this.key);
            return;
        } else if (Lifecycle.Event.ON_DESTROY.equals(event)) {
            this.registry.unregister(this.key);
            return;
        } else {
            return;
        }
    }
}
