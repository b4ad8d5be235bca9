/*
 * Holds a tag string and SQLite's database side-file suffixes: -journal, -shm and -wal.
 */
package app.work

internal abstract class WorkDbPathHelper {
    companion object {
        @JvmField
        val TAG: String = t2.t_2.f("WrkDbPathHelper")

        @JvmField
        val SUFFIXES = arrayOf("-journal", "-shm", "-wal")
    }
}
