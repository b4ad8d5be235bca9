/*
 * Reads the list position from a dialogue State.
 */
package processing

import app.speech.model.ListItemData
import assistant.state.State

/**
 * For example, with items seen, unseen, unseen and from 0, the result is 1. Passing -1 searches
 * from the start.
 */
object StateHelper {
    /** The active list item, or null when none is active. */
    fun currentListItem(state: State): ListItemData? = state.listData.items.getOrNull(state.listActiveItemIndex)

    /** The index of the first unseen list item after from, or null when there is none. */
    fun resolveListIndex(state: State, from: Int): Int? =
        state.listData.items.withIndex().firstOrNull { it.index > from && !it.value.seen }?.index
}
