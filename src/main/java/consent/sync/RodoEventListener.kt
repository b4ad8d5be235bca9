/*
 * Callback with one method for showing a newer consent board.
 */
package consent.sync

import pl.obsalix.rodo.dynamic.BoardData

/** Told by RodoScheduler of a dynamic board newer than the last one accepted (RodoManager). */
interface RodoEventListener {
    fun showDynamicBoard(boardData: BoardData)
}
