/*
 * Defers one of three actions until run(), chosen by kind. Kind 7 routes an incoming Intent to the
 * main activity's web view. Kind 11 forwards a finished composition to the assistant's listener.
 * Every other kind passes the three arguments as strings to IwaSdk.onEvent. The types of first,
 * second and third depend on kind, and the casts in run() throw ClassCastException when they do
 * not match.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;



import androidx.core.app.NotificationManagerCompat;

import assistant.Assistant;
import app.main.MainActivity;
import app.webapp.ComposeData;
import app.webapp.MailAction;
import app.webapp.MailWebView;
import app.webapp.WebAppInterface;

import iwa.sdk.IwaSdk;

import timber.log.Timber;


/** Runs one of several deferred tasks, chosen by {@code kind}, on up to three arguments. */
public final class TaskRunner implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunner(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7: {
                MainActivity mainActivity = (MainActivity) first;
                // The flag is cleared first. Only the branch with no matching extra, where isEmpty() is
                // true and no two-factor payload is present, sets it back.
                mainActivity.setCanAskForRating(false);

                Intent intent = (Intent) second;

                final String action = intent.getAction();
                ComposeData shareArgs = (ComposeData) third;

                // Share intents take priority over every extra, and shareAlreadyHandled is set on
                // the intent only after the web view has handled it.
                if ("android.intent.action.SEND".equals(action) || "android.intent.action.SEND_MULTIPLE".equals(action)) {
                    mainActivity.setIntent(intent);
                    mainActivity.getBaseWebView().handleIntent(intent, shareArgs);
                    intent.putExtra("shareAlreadyHandled", true);
                } else if (intent.hasExtra("messageToReplyId")) {
                    mainActivity.getBaseWebView().reply(intent.getStringExtra("messageToReplyId"));
                } else if (intent.hasExtra("messageToDeleteId")) {
                    MailWebView webView = mainActivity.getBaseWebView();
                    String messageId = intent.getStringExtra("messageToDeleteId");
                    webView.loadUri(MailAction.DELETE_MESSAGE, messageId);
                } else if (intent.hasExtra("messageToShowId")) {
                    // folderToShowId defaults to 0 when a message id arrives without a folder.
                    mainActivity.getBaseWebView().openMessage(intent.getIntExtra("folderToShowId", 0), intent.getStringExtra("messageToShowId"));
                } else if (intent.hasExtra("folderToShowId")) {
                    mainActivity.getBaseWebView().openFolder(intent.getIntExtra("folderToShowId", 0));
                } else if (intent.hasExtra("snackbarToShowId")) {
                    mainActivity.showSnackbar(intent.getStringExtra("snackbarToShowId"));
                } else if (shareArgs.isEmpty()) {
                    if (intent.hasExtra("twoFAPayload")) {
                        mainActivity.handleIntentExtras(intent);
                        // The notification is cancelled with a null tag and this id, which is 0 if
                        // the extra is absent.
                        int notificationId = intent.getIntExtra("twoFANotificationId", 0);
                        NotificationManagerCompat.from(mainActivity).cancel(null, notificationId);
                    } else {
                        mainActivity.setCanAskForRating(true);
                    }
                } else {
                    mainActivity.getBaseWebView().newCompositionFromJson(shareArgs);
                }
                return;
            }
            case 11: {
                WebAppInterface webAppInterface = (WebAppInterface) first;
                String compositionId = (String) second;
                String body = (String) third;
                // Logs the composition id and the full body text before forwarding them.
                Timber.d("WebAppInterface.onCompositionComplete(" + compositionId + "," + body + ")");
                // The listener receives (body, compositionId), the reverse of their order in the
                // runner.
                Assistant.compositionListener.onCompositionComplete(body, compositionId);
                return;
            }

            default:
                // Every kind other than 7 and 11 lands here, so all three arguments must be
                // Strings or null.
                IwaSdk.INSTANCE.onEvent((String) first, (String) second, (String) third);
                return;
        }
    }
}
