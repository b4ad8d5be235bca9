/*
 * Action wrapping a SentencesData, the type State keeps as excludedSentences.
 */
package assistant.state

import app.proxy.Action
import app.speech.model.SentencesData

data class ExcludedSentences(val sentences: SentencesData): Action()
