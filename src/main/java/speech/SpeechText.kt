/*
 * Normalizes recognized speech for command matching and spots email addresses in it.
 */
package speech

import java.text.Normalizer
import java.util.Locale

/** Text helpers for matching recognized speech. */
object SpeechText {
    val emailRegex = Regex("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+")

    /** Lower case, single spaces, no Polish diacritics: the form MessageAction.words are written in. */
    fun normalize(text: String): String = text.normalizeText().removeDiacritics()

    fun String.normalizeText(): String = lowercase(Locale("pl", "PL")).replace(Regex("\\s+"), " ").trim()

    /**
     * ł is replaced by hand because NFD does not split it into a letter and a mark. For example,
     * "Usuń  I Dalej" becomes "usun i dalej".
     */
    fun String.removeDiacritics(): String =
        Normalizer.normalize(replace('ł', 'l').replace('Ł', 'L'), Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")
}
