/*
 * Listener interface with one no-argument hook per update outcome, including failure and
 * dismissal.
 */
package app.update;

public interface UpdateCallback {

    void onUpdateAvailable();

    void onUpdateDownloaded();

    void onUpdateFailed();

    void onUpdateDismissed();
}
