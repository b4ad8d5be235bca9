/*
 * Bundles the five settings that CompatHelper.open passes, in order, to DatabaseOpenHelper.
 */
package app.json.query

import android.content.Context
import database.DatabaseCallback

class DatabaseConfig(
    val context: Context,
    val name: String?,
    val callback: DatabaseCallback,
    val useWriteAheadLogging: Boolean,
    val allowDataLoss: Boolean
)
