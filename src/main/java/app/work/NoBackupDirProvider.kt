/*
 * Returns the context's no-backup files directory, which Android leaves out of automatic backup.
 */
package app.work

import android.content.Context

import java.io.File

internal object NoBackupDirProvider {
    fun getNoBackupDir(context: Context): File {
        return context.noBackupFilesDir
    }
}
