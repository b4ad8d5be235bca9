/*
 * Pairs the two optional config payloads with a creation time, reported through Timestamped, which
 * defaults to when the instance is built.
 */
package app.config

import android.net.Uri

import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigData
import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigDataCorp

data class ConfigData(
    val sConfigData: SConfigData?,
    val sConfigDataCorp: SConfigDataCorp? = null,
    private val timestamp: Long = System.currentTimeMillis(),
) : Timestamped {
    override fun getTimestamp(): Long = timestamp

    init {
        if (sConfigData != null) {
            sConfigData.billingWebHost?.let { Uri.parse(it)?.host }
        }
    }
}
