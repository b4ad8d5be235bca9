/*
 * Maps each recognition outcome to a string resource. AssistantController.showError formats that
 * resource with one extra text argument.
 */
package assistant

import pl.obsalix.poczta.R

/** Messages the assistant shows about recognition; other_error and recognized_text take one %s. */
@Suppress("EnumEntryName")
enum class VoiceStatus(val text: Int) {
    from_voice_no_internet(R.string.from_voice_no_internet),
    from_voice_timeout(R.string.from_voice_timeout),
    from_voice_no_google_to_microphone_permission(R.string.from_voice_no_google_to_microphone_permission),
    from_voice_other_error(R.string.from_voice_other_error),
    from_voice_recognized_text(R.string.from_voice_recognized_text),
    from_voice_security_exception(R.string.from_voice_security_exception);
}
