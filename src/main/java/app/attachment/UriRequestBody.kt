/*
 * Streams a content URI into an OkHttp request body without buffering the file in memory. The
 * media type comes from the resolver, falling back to application/octet-stream. The length is
 * whatever the caller passes; -1 marks it unknown, in which case OkHttp sends the body without a
 * fixed length.
 */
package app.attachment

import android.content.ContentResolver
import android.net.Uri

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly

import okio.BufferedSink
import okio.Source
import okio.source

class UriRequestBody(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val length: Long
) : RequestBody() {

    override fun contentType(): MediaType? {
        return (resolver.getType(uri) ?: "application/octet-stream").toMediaTypeOrNull()
    }

    override fun contentLength(): Long = length

    /**
     * Opens a fresh stream on every call. A null stream writes nothing, and the source is closed
     * even when copying fails.
     */
    override fun writeTo(sink: BufferedSink) {
        var source: Source? = null
        try {
            val stream = resolver.openInputStream(uri)
            if (stream != null) {
                source = stream.source()
            }
            if (source != null) {
                sink.writeAll(source)
            }
        } finally {
            if (source != null) {
                source.closeQuietly()
            }
        }
    }
}
