/*
 * Finishes an FCM registration work item from the token it is given. A token that is not blank is
 * posted as a sticky OnRegisterTokenEvent, and the work completes with success. A blank token is
 * logged and the work completes with failure; either way invoke returns null.
 */
package app.push;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import org.greenrobot.eventbus.EventBus;

import java.util.InputMismatchException;

import pl.obsalix.poczta.fmc.FCMRegisterWork;

import timber.log.Timber;

import kotlin.jvm.functions.Function1;

import event.OnRegisterTokenEvent;

public final class FcmRegisterCallback implements Function1<Object, Object> {
    public final FCMRegisterWork worker;
    public final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;

    public FcmRegisterCallback(FCMRegisterWork worker, CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        this.worker = worker;
        this.completer = completer;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // A value that is not a String fails on this cast, and a null value fails at trim().
        String token = (String) obj;
        // Trimming first means a token made only of spaces, such as "  ", counts as empty.
        if (!token.trim().isEmpty()) {
            OnRegisterTokenEvent event = new OnRegisterTokenEvent(token);
            // keep the latest token as a sticky event before posting it
            EventBus.getDefault().postSticky(event);
            Timber.i("device registered - success");
            // The completer is set exactly once on each path, and setting it ends the waiting
            // work.
            completer.set(ListenableWorker.Result.success());
        } else {
            Timber.e(new InputMismatchException("token is empty: <" + token + ">"));
            completer.set(ListenableWorker.Result.failure());
        }
        return null;
    }
}
