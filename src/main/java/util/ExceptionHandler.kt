/*
 * Stores the crash time in AppPrefs, then passes the exception on to the previously installed
 * handler. When there was no earlier handler, the exception goes no further than being recorded.
 */
package util

import app.attachment.AppPrefs

/**
 * The default uncaught-exception handler: it records the crash time (read by the rate-app
 * dialog) and hands the exception on to the handler that was installed before it.
 */
class ExceptionHandler(private val previous: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        AppPrefs.setLastCrashTime(System.currentTimeMillis())
        previous?.uncaughtException(thread, throwable)
    }
}
