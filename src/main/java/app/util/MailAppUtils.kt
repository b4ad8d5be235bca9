/*
 * Static helpers that turn an incoming mailto or share intent into ComposeData, name an icon for
 * an assistant command target, and rank contacts against a spoken name or address. searchAndRank
 * classifies each contact with a MatchingLevel through a fixed order of checks and drops NO_MATCH.
 * It then keeps only the best level that has matches and returns at most three.
 * normalizeSearchTerm, filterByMatchingLevel and extractDataItems are its private steps.
 */
package app.util

import android.content.Intent
import android.net.MailTo
import android.text.TextUtils
import speech.SpeechText.emailRegex
import speech.SpeechText.normalizeText
import speech.SpeechText.removeDiacritics
import app.speech.model.ContactData
import app.speech.model.ContactDataMatch
import app.speech.model.ContactsData
import app.speech.model.MatchingLevel
import app.webapp.ComposeData
import assistant.ViewType
import speech.CommandTarget
import timber.log.Timber
import java.util.regex.Pattern

/**
 * The app's own part of AppUtils.kt (that file mixes it with library internals and is left
 * out of the build): compose data from a mailto intent, and the assistant's icon names and contact
 * search.
 */
object AppUtils {

    /** Characters that take no part in a contact search: punctuation other than an address's. */
    private val IGNORED_CHARACTERS: Pattern = Pattern.compile("[^\\p{L}\\p{N}@ ._-]")

    @JvmStatic
    fun parseMailtoIntent(data: Intent?): ComposeData {
        // A null intent gives an empty ComposeData, never null.
        if (data == null) return ComposeData()

        val extras = data.extras

        // A data URI takes precedence: when one is present but is not mailto, the result is empty
        // even if share extras exist.
        return if (data.data != null && data.data!!.schemeSpecificPart != null) {
            val dataString = data.dataString!!

            if (MailTo.isMailTo(dataString)) {
                // bcc comes from the headers map, because MailTo has no bcc getter.
                val mailTo = MailTo.parse(dataString)
                ComposeData(
                    mailTo.to, mailTo.cc, mailTo.headers["bcc"],
                    mailTo.subject, mailTo.body
                )
            } else ComposeData()
        } else if (extras != null) {
            // Share extras are string arrays joined with commas, so two recipients become one
            // comma-separated string; a missing key stays null.
            ComposeData(
                extras.getStringArray(Intent.EXTRA_EMAIL)?.let { TextUtils.join(",", it) },
                extras.getStringArray(Intent.EXTRA_CC)?.let { TextUtils.join(",", it) },
                extras.getStringArray(Intent.EXTRA_BCC)?.let { TextUtils.join(",", it) },
                extras.getString(Intent.EXTRA_SUBJECT),
                extras.getString(Intent.EXTRA_TEXT)
            )
        } else ComposeData()
    }

    @JvmStatic
    fun getIconName(target: CommandTarget): String {
        var name = ""
        when (target.viewType) {
            ViewType.LIST -> {
                val text = target.folderName
                if (text != null) {
                    // A folder name over 20 characters is cut to its first 20; a null name leaves
                    // the empty string.
                    name = if (text.length > 20) text.substring(0, 20) else text
                }
            }

            ViewType.MESSAGE -> name = "mail"
            ViewType.NEW_MESSAGE -> name = "nowy_mail"
            else -> {}
        }

        // Empty for view types other than LIST, MESSAGE and NEW_MESSAGE.
        return name
    }

    /**
     * For an address, only the part before '@' loses ignored characters and the domain is kept, so
     * a user part "a+b" becomes "ab". Any other input is stripped whole.
     */
    private fun normalizeSearchTerm(emailAddress: String, isEmail: Boolean): String {
        var term = emailAddress

        if (isEmail && emailRegex.matches(emailAddress)) {
            val username = emailAddress.split('@')[0]
            val domain = emailAddress.split('@')[1]

            term = IGNORED_CHARACTERS.matcher(username).replaceAll("") + "@" + domain
        } else {
            term = IGNORED_CHARACTERS.matcher(term).replaceAll("")
        }

        return term
    }

    /**
     * Both this and extractDataItems keep the input order; any sorting is done by the caller.
     */
    private fun filterByMatchingLevel(
        data: ArrayList<ContactDataMatch>,
        matchingLevel: MatchingLevel
    ): ArrayList<ContactDataMatch> = data.filterTo(ArrayList()) { it.matchingLevel == matchingLevel }

    private fun extractDataItems(data: List<ContactDataMatch>): ArrayList<ContactData> =
        data.mapTo(ArrayList(data.size)) { it.contactData }

    /** The contacts that match a spoken name or address, best level only, at most three. */
    @JvmStatic
    fun searchAndRank(contacts: ContactsData, searchTerm: String): List<ContactData> {
        // input is stripped, normalised and free of diacritics, and is what contact data is
        // compared against. normalizedTerm keeps diacritics for the ACCURATE checks.
        // finalSearchTerm skips the stripping and is split into words.
        val strippedTerm = IGNORED_CHARACTERS.matcher(searchTerm).replaceAll("")
        val normalizedTerm = strippedTerm.normalizeText()
        val input = normalizedTerm.removeDiacritics()

        val finalSearchTerm = searchTerm
            .normalizeText()
            .removeDiacritics()
            .trim()
            .split(' ')

        // The address test runs on the stripped form, so characters other than letters, digits,
        // '@', space, '.', '_' and '-' do not stop the term counting as an address.
        val isEmail = emailRegex.matches(input)

        Timber.d("input: $normalizedTerm, isEmail: $isEmail")

        return contacts.items.map {
            val normalizedEmail = it.email.normalizeText()
            val emailAddress = normalizedEmail.removeDiacritics()

            val normalizedName = it.name.normalizeText()
            val name = normalizedName.removeDiacritics()

            val searchTermWordsApproach = name
                .trim()
                .split(' ')

            val matchingLevel = when {
                // For an address term, only an exact normalised email is ACCURATE. The looser
                // forms, and a name equal to the term, are RELATED_SOME_WAY.
                isEmail -> when {
                    normalizedEmail == normalizedTerm -> MatchingLevel.ACCURATE
                    emailAddress == input -> MatchingLevel.RELATED_SOME_WAY
                    normalizeSearchTerm(emailAddress, isEmail) == input -> MatchingLevel.RELATED_SOME_WAY
                    // The word "podkreslenie" in the term is replaced by '_' before this
                    // comparison and in the two later uses.
                    name == input.replace("podkreslenie", "_") -> MatchingLevel.RELATED_SOME_WAY
                    else -> MatchingLevel.NO_MATCH
                }

                normalizedName == normalizedTerm -> MatchingLevel.ACCURATE
                // Every word of the term must be among the name's words, in any order: the term "b
                // a" matches the name "a b".
                searchTermWordsApproach.containsAll(finalSearchTerm) -> MatchingLevel.WORDS_ACCURATE
                name.contains(input) -> MatchingLevel.RELATED_SOME_WAY
                normalizeSearchTerm(name, isEmail).contains(input) -> MatchingLevel.RELATED_SOME_WAY
                name.contains(input.replace("podkreslenie", "_")) -> MatchingLevel.RELATED_SOME_WAY
                else -> MatchingLevel.NO_MATCH
            }

            // Each contact is paired with its level; the chain then drops NO_MATCH before
            // grouping.
            ContactDataMatch(it, matchingLevel)
        }.filterTo(ArrayList()) { dataMatch -> dataMatch.matchingLevel != MatchingLevel.NO_MATCH }.let { matches ->
            val accurateMatches = filterByMatchingLevel(matches, MatchingLevel.ACCURATE)
            // Word matches keep contact order, and the related ones follow sorted by name. take(3)
            // then cuts the tail, so with two word matches only one related match shows.
            val wordMatches = filterByMatchingLevel(matches, MatchingLevel.WORDS_ACCURATE)
            val relatedMatches = filterByMatchingLevel(matches, MatchingLevel.RELATED_SOME_WAY)

            // Checked first because an empty term is contained in every name, which would make
            // every contact RELATED_SOME_WAY.
            if (normalizedTerm.isEmpty()) {
                emptyList()
            } else if (accurateMatches.isNotEmpty()) {
                // If matchingLevel.ACCURATE return only matchedLevel.ACCURATE
                extractDataItems(accurateMatches).sortedBy { it.name }
            } else if (wordMatches.isNotEmpty()) {
                // WORDS_ACCURATE first, then RELATED_SOME_WAY sorted by name
                extractDataItems(wordMatches + relatedMatches.sortedBy { it.contactData.name })
            } else if (relatedMatches.isNotEmpty()) {
                // With five related matches, the first three by name are returned.
                extractDataItems(relatedMatches).sortedBy { it.name }
            } else if (isEmail) {
                // Return inputted term as email address if first and last name cannot be found
                listOf(ContactData(input.replace("podkreslenie", "_"), input.replace("podkreslenie", "_")))
            } else {
                emptyList()
            }
        }.take(3) // limit by 3
    }
}
