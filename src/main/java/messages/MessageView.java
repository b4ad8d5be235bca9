/*
 * View contract built on ViewCallbacks. It lets callers set read-only and highlight state,
 * refresh, show progress, show, hide and clear dialogs hosted by an AppCompatActivity, and pause
 * or destroy the view.
 */
package messages;

import androidx.appcompat.app.AppCompatActivity;
import app.assistant.DialogCallback;
import app.bridge.ViewCallbacks;

public interface MessageView extends ViewCallbacks {
    void setReadOnly(boolean readOnly);

    void destroy();

    void setHighlighted(boolean highlighted);

    void refresh();

    void showDialog(AppCompatActivity host, boolean cancelable, boolean modal, DialogCallback callback);

    void hideDialog();

    void setProgressVisible(boolean visible);

    void clearDialogs();

    void onPause();
}
