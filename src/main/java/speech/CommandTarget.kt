package speech

import assistant.ViewType

/** Where a voice command acts, for the analytics icon name: the view and, on a list, its folder name. */
data class CommandTarget(val viewType: ViewType, val folderName: String?)
