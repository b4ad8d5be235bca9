package app.dispatch;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.z_2;

import c3.f_2;
import c3.j;

import com.google.android.gms.common.util.BiConsumer;
import com.google.android.gms.internal.ads.k2_2;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.perf.session.PerfSession;
import com.google.firebase.perf.session.SessionManager;

import da.b0_2;
import da.d0_2;
import da.e0_2;
import da.o0_2;
import da.v_2;

import app.auth.Credentials;
import app.bridge.WebBridge;
import app.push.NotificationHelper;
import app.main.MainActivity;
import app.webapp.MailAction;
import app.webapp.MailWebView;
import app.webapp.WebAppInterface;

import h0.l0_2;

import h1.i_2;
import h1.l_2;
import h1.s_2;

import iwa.sdk.IwaSdk;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import network.websocket.SocketListener;

import okhttp3.Response;

import app.work.c_2;
import app.work.e_2;
import app.work.t_2;

/** Runs one of several deferred tasks, chosen by {@code kind}, on up to three arguments. */
public final class TaskRunner implements Runnable {

    /**
     * Selects the branch in run(). Any value without its own case falls through to the SDK event
     * branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The arguments are stored untyped and each case casts them. A kind paired with the wrong
     * arguments fails with ClassCastException when run() executes, not here.
     */
    public TaskRunner(Object obj, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SessionManager sessionManager = (SessionManager) first;
                Context context = (Context) second;
                PerfSession session = (PerfSession) third;

                SessionManager.b(sessionManager, context, session);
                return;
            }

            case 1: {
                // Cases 1 to 3 differ only in which setter fills the fresh builder's message. All
                // three hand the builder and the third argument to the same notifier.
                ca.f_2 resultNotifier = (ca.f_2) first;
                d0_2 builder = e0_2.E();
                builder.i();
                e0_2.z((e0_2) builder.n, (v_2) second);
                resultNotifier.d(builder, (da.m_2) third);

                return;
            }
            case 2: {
                ca.f_2 resultNotifier = (ca.f_2) first;
                d0_2 builder = e0_2.E();
                builder.i();
                e0_2.A((e0_2) builder.n, (o0_2) second);
                resultNotifier.d(builder, (da.m_2) third);
                return;
            }
            case 3: {
                ca.f_2 resultNotifier = (ca.f_2) first;
                d0_2 builder = e0_2.E();
                builder.i();
                e0_2.B((e0_2) builder.n, (b0_2) second);
                resultNotifier.d(builder, (da.m_2) third);
                return;
            }
            case 4:
                Utils.e((Callable) first, (Executor) second, (TaskCompletionSource) third);
                return;

            case 5:
                ((BiConsumer) first).accept((String) second, (ga.e_2) third);
                return;
            case 6: {
                h1.m_2 emojiLoader = (h1.m_2) first;
                com.google.android.play.core.appupdate.b_2 taskWrapper = (com.google.android.play.core.appupdate.b_2) second;
                ThreadPoolExecutor cachedExecutor = (ThreadPoolExecutor) third;
                try {
                    // A null loader means no font provider was found. The throw goes to the catch,
                    // which reports the failure and shuts the executor down.
                    z_2 familyLoader = f_2.h(emojiLoader.m);
                    if (familyLoader == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    s_2 settings = (s_2) (i_2) familyLoader.b;
                    // The executor is assigned while holding the settings lock, so code
                    // synchronising on that lock sees it.
                    synchronized ((settings).p) {
                        (settings).r = cachedExecutor;
                    }
                    ((i_2) familyLoader.b).a(new l_2(taskWrapper, cachedExecutor));
                } catch (Throwable t) {
                    // The failure is reported before shutdown. The executor is shut down only on
                    // failure; on success it stays with the load callback.
                    taskWrapper.r(t);
                    cachedExecutor.shutdown();
                }
                return;
            }
            case 7: {
                MainActivity mainActivity = (MainActivity) first;
                // The flag is cleared first. Only the branch with no matching extra, where j() is
                // true and no two-factor payload is present, sets it back.
                mainActivity.canAskForRating = false;

                Intent intent = (Intent) second;

                final String action = intent.getAction();
                k2_2 shareArgs = (k2_2) third;

                // Branches are tested in this order, so an intent with several extras acts only on
                // the first that matches.
                if ("android.intent.action.SEND".equals(action) || "android.intent.action.SEND_MULTIPLE".equals(action)) {
                    mainActivity.setIntent(intent);
                    mainActivity.getBaseWebView().handleIntent(intent, shareArgs);
                    intent.putExtra("shareAlreadyHandled", true);
                } else if (intent.hasExtra("messageToReplyId")) {
                    mainActivity.getBaseWebView().reply(intent.getStringExtra("messageToReplyId"));
                } else if (intent.hasExtra("messageToDeleteId")) {
                    MailWebView webView = mainActivity.getBaseWebView();
                    String messageId = intent.getStringExtra("messageToDeleteId");
                    webView.performAction(MailAction.DELETE_MESSAGE, messageId);
                } else if (intent.hasExtra("messageToShowId")) {
                    // A missing folder id becomes 0.
                    mainActivity.getBaseWebView().openMessage(intent.getIntExtra("folderToShowId", 0), intent.getStringExtra("messageToShowId"));
                } else if (intent.hasExtra("folderToShowId")) {
                    mainActivity.getBaseWebView().openFolder(intent.getIntExtra("folderToShowId", 0));
                } else if (intent.hasExtra("snackbarToShowId")) {
                    mainActivity.showSnackbar(intent.getStringExtra("snackbarToShowId"));
                } else if (shareArgs.j()) {
                    if (intent.hasExtra("twoFAPayload")) {
                        mainActivity.handleIntentExtras(intent);
                        int notificationId = intent.getIntExtra("twoFANotificationId", 0);
                        AtomicInteger notificationIds = NotificationHelper.notificationIds;
                        // Cancels the notification with a null tag. A missing id cancels id 0.
                        new l0_2(mainActivity).b.cancel(null, notificationId);
                    } else {
                        mainActivity.canAskForRating = true;
                    }
                } else {
                    mainActivity.getBaseWebView().newCompositionFromJson(shareArgs);
                }
                return;
            }
            case 8: {
                SocketListener socketListener = (SocketListener) first;
                Throwable error = (Throwable) second;
                Response resp = (Response) third;

                // The response may be null, and the log then says so instead of printing a code.
                Credentials.v(("ws:onFailure: " + error.getMessage() + " code = ") + (resp != null ? resp.code() : "response==null"));

                socketListener.manager.handleFailure();
                return;
            }
            case 9: {
                Intent intent2 = (Intent) second;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) third;
                q9.f_2 socketAdapter = (q9.f_2) first;
                try {
                    socketAdapter.b(intent2);
                } finally {
                    // The completion source gets a null result even if b() throws, so waiters are
                    // released. The exception still propagates.
                    taskCompletionSource.setResult(null);
                }
                return;
            }
            case 10:
                executeJob();
                return;
            case 11: {
                WebAppInterface webAppInterface = (WebAppInterface) first;
                String compositionId = (String) second;
                String body = (String) third;
                dh.b_2.a.a("WebAppInterface.onCompositionComplete(" + compositionId + "," + body + ")", new Object[0]);
                webAppInterface.presenter.completeComposition(0, body, compositionId);
                WebBridge.compositionListener.onCompositionComplete(body, compositionId);
                return;
            }

            default:
                // Every kind not listed above, including negative values, is treated as a
                // three-string SDK event.
                IwaSdk iwaSdk = IwaSdk.INSTANCE;
                iwaSdk.onEvent((String) first, (String) second, (String) third);
                return;
        }
    }

    /**
     * first is the processor, second the future yielding the reschedule flag, and third the holder
     * of the finished work.
     */
    private void executeJob() {

        e_2 processor = (e_2) first;
        Future future = (x7.m_2) second;
        t_2 callbackHolder = (t_2) third;

        // Starts as true, so an interrupted or failed future reports the work as needing
        // rescheduling.
        boolean needsScheduling = true;
        try {
            needsScheduling = (Boolean) future.get();
        } catch (InterruptedException | ExecutionException ignored) {
        }
        synchronized (processor.k)
        {
            j workId = f_2.n(callbackHolder.p);
            String allJobId = workId.a;
            // The entry is removed only if it still maps to this holder, so a newer holder under
            // the same id is kept.
            if (processor.d(allJobId) == callbackHolder) {
                processor.b(allJobId);
            }

            t2.t_2.d().a(e_2.l, e_2.class.getSimpleName() + " " + allJobId + " executed; reschedule = " + needsScheduling);

            // Listeners are notified in list order while the processor lock is still held.
            for (c_2 listener : (ArrayList<c_2>) processor.j_2)
            {
                listener.a(workId, needsScheduling);

            }
        }
    }
}
