/*
 * Kept intact by code shrinking; toString gives "" with no commands, else " - [a, b]".
 */
package pl.obsalix.poczta.speech

import androidx.annotation.Keep

@Keep
data class AssistantSubState(
    val commands: List<String> = listOf(),
) {

    override fun toString(): String {
        return if (commands.isEmpty()) ""
        else " - $commands"
    }

}
