package app.push;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import android.location.Location;
import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import iwa.sdk.IwaSdk;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * A kind of 0 reports an FCM registration failure; any other kind forwards a location to
 * IwaSdk.
 */
public final class ActionCallback implements Function1<Object, Object> {
    public final int kind;
    public final Object target;

    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Here target must be the work's Completer, and the work completes with a
                // failure.
                Exception exception = (Exception) obj;
                FirebaseCrashlytics.getInstance().setCustomKey("Action", "FCM registering");
                FirebaseCrashlytics.getInstance().setCustomKey("API version", Build.VERSION.SDK_INT);
                FirebaseCrashlytics.getInstance().recordException(exception);
                Timber.e(exception);
                ((CallbackToFutureAdapter.Completer<ListenableWorker.Result>) this.target).set(ListenableWorker.Result.failure());
                return null;
            default:
                // Here obj must be a Location.
                IwaSdk.updateLastLocation((Location) obj);
                return Unit.INSTANCE;
        }
    }
}
