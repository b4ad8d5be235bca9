/*
 * Uploads content URIs one at a time as multipart POSTs on a background thread, while a cancelable
 * spinner dialog is shown. For each URI, queryFileInfo finds a display name and length, and the
 * running total is checked against a 100 MiB cap. The request is then sent with the WebView
 * cookies stored for the upload URL. parseUploadResponse decodes each reply, appends the file
 * entry to the shared files array under its lock and publishes its index. onProgressUpdate reads
 * that entry back on the UI thread and hands it to the activity. An early return stops the whole
 * batch, while a caught exception only skips the current URI.
 */
package app.attachment

import android.app.ProgressDialog
import android.content.ContentResolver
import android.content.DialogInterface
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.util.Pair
import android.webkit.CookieManager
import android.webkit.MimeTypeMap

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.net.URLDecoder
import java.util.Random

import app.main.MainActivity

import app.network.HttpClients

import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.obsalix.poczta.R

import app.config.ConfigData
import timber.log.Timber
import config.ConfigHolder

/**
 * totalSize starts at the caller's value and each URI's length is added to it, so the size cap
 * covers the whole batch and not just one file.
 */
class AttachmentUploadTask constructor(
    @JvmField val activity: MainActivity,
    private val userId: String?,
    private val messageId: String?,
    private val attachmentCount: Int,
    private var totalSize: Int,
) : AsyncTask<Any?, Int, Void?>(), DialogInterface.OnCancelListener {
    /**
     * Upload results in completion order; the worker thread writes and the UI thread reads, so
     * every access is synchronized on this array.
     */
    private val files: JSONArray = JSONArray()
    /**
     * The dialog is built here but only shown in onPreExecute and dismissed in onPostExecute.
     */
    private val progressDialog: ProgressDialog =
        ProgressDialog(ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog))

    init {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        // With more than one attachment, the message is formatted with a counter starting at 1 and
        // the total count; onProgressUpdate advances it.
        if (attachmentCount == 1) {
            progressDialog.setMessage(activity.resources.getString(R.string.upload_one_msg))
        } else {
            progressDialog.setMessage(
                activity.resources.getString(
                    R.string.upload_plural_msg,
                    1,
                    attachmentCount
                )
            )
        }
        progressDialog.setCanceledOnTouchOutside(false)
        // The back button cancels but touches outside do not; cancelling reaches onCancel, which
        // cancels the task.
        progressDialog.setCancelable(true)
        progressDialog.setOnCancelListener(this)
    }

    /**
     * Expects the reply to contain value=" followed by URL-encoded JSON, ending at the last double
     * quote anywhere in the reply. Only data.files[0] of the decoded object is kept. An empty
     * reply or a missing marker adds nothing and publishes nothing; a JSON error propagates to the
     * JSONException catch in doInBackground.
     */
    fun parseUploadResponse(response: String) {
        val search = "value=\""
        var index: Int
        var indexEnd: Int
        var jo: JSONObject
        var encoded: String
        if (response.isNotEmpty()) {
            index = response.indexOf(search)
            if (index != -1) {
                indexEnd = response.lastIndexOf("\"")
                if (indexEnd != -1) {
                    encoded = response.substring(index + search.length, indexEnd)
                    jo = JSONObject(URLDecoder.decode(encoded, "utf-8"))
                    synchronized(this.files) {
                        val ja = jo.getJSONObject("data").getJSONArray("files")
                        this.files.put(ja.getJSONObject(0))
                    }
                    // Publishes the index of the entry just added, e.g. 0 after the first
                    // successful upload, which onProgressUpdate uses to read it back.
                    publishProgress(this.files.length() - 1)
                }
            }
        }
    }

    /**
     * Takes the URIs as Any? and skips null entries with a log line; every path returns null, and
     * results reach the activity only through progress updates.
     */
    override fun doInBackground(vararg uris: Any?): Void? {

        val timestamp: Long = System.currentTimeMillis()
        // Seeded with the start time; each file draws one nextLong for the attId URL segment.
        val random: Random = Random(timestamp)

        for (uri: Any? in uris) {
            if (uri == null) {
                Timber.d("NULL uri at AttachmentUpload.doInBackground()")
            } else {
                try {
                    // Cancellation is checked before each file and again after its response, so a
                    // cancel during a request lets that request finish but skips parsing it.
                    if (this.isCancelled) {
                        return null
                    }

                    Timber.d("Sending post to attachments server " + (uri as Uri).path + " " + uri)

                    val contentResolver: ContentResolver = activity.contentResolver
                    val pair: Pair<String?, Long> =
                        queryFileInfo(uri, contentResolver)
                    val fileName: String? = pair.first
                    val fileLength: Long = pair.second
                    // The sum is done in Long and clamped to Int.MAX_VALUE so it cannot overflow.
                    // For example, 60 MiB already counted plus a 50 MiB file gives 110 MiB, which
                    // trips the cap. An unknown length of -1 lowers the total by one.
                    totalSize = (totalSize + fileLength).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
                    if (totalSize > 100 * 1024 * 1024) {
                        val exception: Exception = java.lang.UnsupportedOperationException(
                            "Too big attachment, ${totalSize}"
                        )
                        Timber.e(exception)
                        activity.runOnUiThread(ToastRunnable(this, 2))
                        return null
                    }

                    // The scheme and port are the environment server's (https and none in
                    // production; a run points that setting at the stand-in server).
                    val server: Uri = Uri.parse(env.Environment.current.apiBaseUrl)
                    val url =
                        server.scheme + "://" + ConfigHolder.authConfig.configData().let { config: ConfigData ->
                            config.sConfigData?.uploadHost ?: config.sConfigDataCorp!!.uploadHost
                        } + (if (server.port > 0) ":" + server.port else "") +
                                "/addattach,markmsg," + messageId + ",attId," +
                                kotlin.math.abs(random.nextLong()) + ",uid," +
                                userId

                    // Cookies are looked up for this exact URL; without them the batch stops, and
                    // the upload host is recorded in Crashlytics.
                    val cookies: String? = CookieManager.getInstance().getCookie(url)
                    if (cookies == null) {
                        FirebaseCrashlytics.getInstance().setCustomKey("Api attachments url",
                            ConfigHolder.authConfig.configData().let { config: ConfigData ->
                                config.sConfigData?.uploadHost
                                    ?: config.sConfigDataCorp!!.uploadHost
                            }
                        )
                        Timber.e(java.lang.UnknownError("Cookies are null"))
                        activity.runOnUiThread(ToastRunnable(this, 1))
                        return null
                    }

                    // The file part streams straight from the content resolver through
                    // UriRequestBody, using the length found above.
                    val requestBody: RequestBody = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(
                            "file", fileName,
                            UriRequestBody(
                                contentResolver,
                                uri,
                                fileLength
                            )
                        )
                        .build()
                    val request = Request.Builder()
                        .header("Cookie", cookies)
                        .url(url)
                        .post(requestBody)
                        .build()
                    Timber.i("File $fileName ($uri) size: $fileLength")

                    // execute() blocks this worker thread until the server replies or an
                    // IOException is thrown.
                    val response = HttpClients.httpClient().newCall(request).execute()
                    val body = response.body
                    // A non-success code or a missing body closes the response and ends the whole
                    // batch, not just this file.
                    if (!response.isSuccessful || body == null) {
                        val message: String =
                            "POST failed: ${response.code}, " + "responseBody is null: ${body == null}"
                        val exception: Exception = java.io.IOException(message)
                        Timber.e(exception)
                        response.close()
                        activity.runOnUiThread(ToastRunnable(this, 3))
                        return null
                    }

                    // string() reads the entire reply into memory before the body is closed.
                    val responseBody = body.string()
                    body.close()

                    if (isCancelled) {
                        return null
                    }

                    parseUploadResponse(
                        responseBody
                    )

                } catch (e: IOException) {
                    Timber.e(e)
                    activity.runOnUiThread(ToastRunnable(this, 3))
                } catch (e: SecurityException) {
                    // Records the permission state, storage state and API level alongside the
                    // exception, then moves on to the next URI.
                    FirebaseCrashlytics.getInstance().setCustomKey("Read external storage permission",
                        ContextCompat.checkSelfPermission(
                            activity,
                            "android.permission.READ_EXTERNAL_STORAGE"
                        )
                    )
                    FirebaseCrashlytics.getInstance().setCustomKey("External storage state",
                        Environment.getExternalStorageState()
                    )
                    FirebaseCrashlytics.getInstance().setCustomKey("API version",
                        Build.VERSION.SDK_INT
                    )
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Timber.e(e)
                    activity.runOnUiThread(ToastRunnable(this, 0))
                } catch (e: JSONException) {
                    Timber.e(e)
                    activity.runOnUiThread(ToastRunnable(this, 5))
                }
            }
        }

        return null
    }

    override fun onCancel(dialog: DialogInterface?) {
        // cancel(true) interrupts the worker; AsyncTask then calls onCancelled instead of
        // onPostExecute.
        this.cancel(true)
    }

    override fun onCancelled() {
        Timber.d("Attachment upload canceled")
        // A null result tells the activity the batch has ended, the same signal onPostExecute
        // sends.
        activity.finishAttachmentUpload(null)

        activity.showSnackbar(
            activity.resources.getString(R.string.attachment_canceled)
        )
    }

    override fun onPostExecute(result: Void?) {
        Timber.d("Attachment upload complete")

        // Per-file JSON has already been delivered through onProgressUpdate; this null only marks
        // the end of the batch.
        this.activity.finishAttachmentUpload(null)
        if (!activity.isFinishing) {
            this.progressDialog.dismiss()
        }
    }

    override fun onPreExecute() {
        if (!this.activity.isFinishing) {
            this.progressDialog.show()
        }
    }

    /**
     * values[0] is the index published by parseUploadResponse. The counter shows index + 2, e.g.
     * after index 0 it reads 2, naming the next file.
     */
    override fun onProgressUpdate(vararg values: Int?) {
        var fileInfo: String? = null
        synchronized(this.files) {
            try {
                fileInfo = this.files.get(values[0]!!).toString()
            } catch (e: JSONException) {
                Timber.e(e)
                fileInfo = null
            }
        }

        if (this.attachmentCount > 1) {
            progressDialog.setMessage(
                activity.resources.getString(
                    R.string.upload_plural_msg,
                    values[0]!! + 2,
                    this.attachmentCount
                )
            )
        }

        if (fileInfo != null) {
            // Wraps the single entry as {"attach": {"list": [entry]}}, so the activity gets one
            // call per uploaded file.
            val json = "{\"attach\": {\"list\": [" + fileInfo + "]}}"
            Timber.d(json)
            this.activity.finishAttachmentUpload(json)
        }

    }

    companion object {
        @JvmStatic
        fun queryFileInfo(uri: Any?, resolver: ContentResolver): Pair<String?, Long> {
            uri as Uri
            var cursor: Cursor?
            try {
                cursor = resolver.query(
                    uri,
                    arrayOf("_display_name", "_size", "mime_type"),
                    null,
                    null,
                    null
                )
            } catch (e: RuntimeException) {
                // Retries only IllegalArgumentException or UnsupportedOperationException whose
                // message names the mime_type column; everything else is rethrown.
                if (e !is IllegalArgumentException && e !is UnsupportedOperationException) {
                    throw e
                }
                val msg = e.message
                if (msg == null || !msg.contains("column mime_type is not allowed in queries") &&
                    !msg.contains("Unsupported column: mime_type") &&
                    !msg.contains("Invalid column mime_type")
                ) {
                    throw e
                }
                // Some providers reject the mime_type column, so query again without it
                cursor = resolver.query(
                    uri,
                    arrayOf("_display_name", "_size"),
                    null,
                    null,
                    null
                )
            }
            var fileName : String? = null
            var fileLength : Long = -1L

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val indexOfName : Int = cursor.getColumnIndex("_display_name")
                    val indexOfSize : Int = cursor.getColumnIndex("_size")

                    var fileExtension: String? = null

                    val indexOfMime : Int = cursor.getColumnIndex("mime_type")
                    // When a MIME type is known, its extension is appended if missing: "scan" with
                    // application/pdf becomes "scan.pdf", while "scan.pdf" stays as it is.
                    if (indexOfMime != -1) {
                        cursor.getString(indexOfMime)?.let {
                            fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(it)
                        }
                    }

                    var displayName: String? = cursor.getString(indexOfName)
                    if (displayName != null && fileExtension != null && !displayName.endsWith(".$fileExtension")) {
                        displayName += "." + fileExtension
                    }

                    fileName = displayName

                    if (indexOfSize != -1) {
                        fileLength = cursor.getLong(indexOfSize)
                    }
                }

                cursor.close()

            }

            if (fileName == null) {
                fileName = uri.lastPathSegment
            }

            // A positive statSize from the file descriptor overrides the cursor's size. An
            // IOException while opening only logs and keeps the cursor value.
            try {
                val descriptor: ParcelFileDescriptor = resolver.openFileDescriptor(uri, "r")!!
                val stat: Long = descriptor.statSize
                if (stat > 0) {
                    fileLength = stat
                }
                descriptor.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return Pair(fileName, fileLength)
        }
    }
}
