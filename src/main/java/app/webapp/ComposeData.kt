package app.webapp

import json.GsonHelper

/**
 * A new mail's fields taken from a mailto link or a share intent. Fields missing from the source
 * are null; the page gets it as JSON through NEW_COMPOSITION_JSON.
 */
class ComposeData(
    val to: String? = null,
    val cc: String? = null,
    val bcc: String? = null,
    val subject: String? = null,
    val body: String? = null
) {
    /** True when no field carries text, so there is nothing to compose from. */
    fun isEmpty(): Boolean = listOf(to, cc, bcc, subject, body).all { it.isNullOrEmpty() }

    /** The fields as a JSON object; null fields are left out. */
    fun toJson(): String = GsonHelper.toJson(this)
}
