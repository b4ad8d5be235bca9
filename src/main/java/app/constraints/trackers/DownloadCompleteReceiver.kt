/*
 * Handles the completion broadcast: it removes the id from pendingDownloads, unregisters itself
 * once none remain, and queries the download. Only a successful download is opened, through a view
 * intent whose uri comes from the download manager or a FileProvider and whose mime type comes
 * from a url marker, the content resolver or the file extension. If no app can view the file, the
 * launcher is started with an error text instead.
 */
package app.constraints.trackers

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import pl.obsalix.poczta.NextApplication
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.IntLauncherActivity
import timber.log.Timber
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale

/**
 * Opens a finished download (ReceiverDispatcher's kind 7, the app's own part of that merged
 * receiver). Registered for DOWNLOAD_COMPLETE while downloads are pending; pendingDownloads holds
 * their urls keyed by download id.
 */
class DownloadCompleteReceiver : BroadcastReceiver() {
    /**
     * Maps each download id to its url; onReceive removes the entry when that id's broadcast
     * arrives, and an emptied map makes the receiver unregister itself.
     */
    val pendingDownloads = HashMap<Long, String>()

    override fun onReceive(context: Context, intent: Intent?) {
        // Any other action falls through untouched: the map, the registration and the download all
        // stay as they were.
        if ("android.intent.action.DOWNLOAD_COMPLETE" == intent!!.action) {
            // A broadcast without the id extra reads as 0L, and that value drives both the map
            // lookup and the query below.
            val id = intent.getLongExtra("extra_download_id", 0L)
            // The receiver stays registered only while downloads are pending. An unknown id
            // gives a null url, which just leaves the mime type unset.
            val fileUrl = pendingDownloads.remove(id)
            // After this, later completions reach the receiver only if it is registered again.
            if (pendingDownloads.isEmpty()) {
                context.unregisterReceiver(this)
            }
            val query = DownloadManager.Query()
            query.setFilterById(id)
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val cursor = downloadManager.query(query)
            // Only a successful download is opened; any other status does nothing.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("status")) == DownloadManager.STATUS_SUCCESSFUL) {
                val viewIntent = Intent(Intent.ACTION_VIEW)
                // Lets the chosen viewer read the content uri set below.
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // NEW_TASK is needed because the intent is started from the application, not from
                // an activity.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val localUri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("local_uri")))
                var uriForDownloadedFile: Uri? = null
                // On API 29 and up the download manager's own uri is tried first. The provider
                // path below runs only when that is null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uriForDownloadedFile = downloadManager.getUriForDownloadedFile(id)
                }
                if (uriForDownloadedFile == null) {
                    // The file must lie under one of the provider's configured roots, or this
                    // throws IllegalArgumentException.
                    uriForDownloadedFile = FileProvider.getUriForFile(context, "pl.int.poczta.provider", File(localUri.path!!))
                }
                // The application, not the receiver's context, supplies the content resolver and
                // starts the viewer.
                val application = NextApplication.instance
                var mimeType: String? = null
                if (fileUrl != null) {
                    // If decoding fails, the raw url is used.
                    val decodedUrl: String = try {
                        URLDecoder.decode(fileUrl, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        Timber.e(e)
                        fileUrl
                    }
                    // The mime type may be embedded in the url as ",mimetype,<type>"
                    val markerIndex = decodedUrl.indexOf(",mimetype,")
                    if (markerIndex >= 0) {
                        // 10 is the length of ",mimetype,". For example,
                        // "...,mimetype,application/pdf?x=1" gives application/pdf.
                        val start = markerIndex + 10
                        // A later comma ends the type before any question mark is considered.
                        var end = decodedUrl.indexOf(",", start)
                        // With no later comma the type ends at the first question mark, else at
                        // the end: ",mimetype,image/png?dl=1" gives image/png, and
                        // ",mimetype,text/plain" gives text/plain.
                        if (end < 0) {
                            end = decodedUrl.indexOf("?", start)
                            if (end < 0) {
                                end = decodedUrl.length
                            }
                        }
                        // A comma right after the marker gives an empty string, not null, so the
                        // fallback below is skipped and the intent carries an empty type.
                        mimeType = decodedUrl.substring(start, end)
                    }
                    // Without a marker the type comes from the content resolver for content
                    // uris, or else from the lowercased file extension. Either way it may stay
                    // null.
                    if (mimeType == null) {
                        val parsedUrl = Uri.parse(fileUrl)
                        if ("content" == parsedUrl.scheme) {
                            mimeType = application.contentResolver.getType(parsedUrl)
                        } else {
                            // For example, a url ending in report.PDF?x=1 gives the extension PDF,
                            // lowercased to pdf, which maps to application/pdf.
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                MimeTypeMap.getFileExtensionFromUrl(parsedUrl.toString()).lowercase(Locale.getDefault())
                            )
                        }
                    }
                }
                // A null mime type leaves only the data uri to pick a viewer.
                viewIntent.setDataAndType(uriForDownloadedFile, mimeType)
                try {
                    application.startActivity(viewIntent)
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e)
                    // When no activity can view the file, the launcher opens and is handed the
                    // error text to show instead.
                    val launcherIntent = Intent(context, IntLauncherActivity::class.java)
                    // setFlags replaces any earlier flags, leaving NEW_TASK alone, which starting
                    // an activity from a receiver context requires.
                    launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The extra carries the resolved message text, not a resource id.
                    launcherIntent.putExtra(
                        "snackbarToShowId",
                        context.getString(R.string.error_google_networkError)
                    )
                    context.startActivity(launcherIntent)
                }
            }
            // Reached whether or not a viewer started, since ActivityNotFoundException is caught
            // above; a download that did not succeed also lands here.
            cursor.close()
        }
    }
}
