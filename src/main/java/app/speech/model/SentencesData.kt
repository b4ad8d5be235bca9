/*
 * Serializable holder for sentence strings. A missing sentences field decodes as an empty list.
 */
package app.speech.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("pl.obsalix.poczta.speech.model.remote.SentencesData")
data class SentencesData(val sentences: List<String> = emptyList())
