package tts

/** A queued utterance: what the dialogue does once it is said (dialog.*Utterance). */
data class SpeechItem(val utterance: Any, val needsCallback: Boolean)
