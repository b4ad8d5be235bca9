package app.speech.model

/** How well a contact matches a spoken name or address, best first. */
enum class MatchingLevel { ACCURATE, WORDS_ACCURATE, RELATED_SOME_WAY, NO_MATCH }
