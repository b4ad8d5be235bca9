package app.speech.model

/**
 * Pairs a contact with its MatchingLevel. Equality and copy cover both fields.
 */
data class ContactDataMatch(
    val contactData: ContactData, val matchingLevel: MatchingLevel
)
