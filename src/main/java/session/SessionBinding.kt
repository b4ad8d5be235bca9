/*
 * Reads and clears the saved login and its tokens in Pref, and keeps the PKCE verifier only in
 * memory. client and pref must be assigned first.
 */
package session

import app.login.data.SavedTokenLoginData
import json.GsonHelper
import net.ClientProvider
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenData
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenDataCorp
import pl.obsalix.poczta.auth.pref.Pref

/** The session service: the login and tokens saved in Pref, and the PKCE verifier of a login. */
class SessionBinding(val kind: Int) {
    lateinit var client: ClientProvider
    lateinit var pref: Pref

    /** The PKCE code verifier of the login in progress. */
    var codeVerifier: String? = null

    /** The saved login with its token, or null when none is saved. */
    fun getLoginData(): SavedTokenLoginData? {
        // With no saved login this returns null, even if tokens remain. Either token is enough.
        // For example, a login with tokenData stored and tokenDataCorp null gives
        // SavedTokenLoginData(token, null, login). With both tokens null, the result is null.
        val login = pref.login ?: return null
        val tokenData = pref.tokenData?.let { GsonHelper.fromJson(it, STokenData::class.java) }
        val tokenDataCorp = pref.tokenDataCorp?.let { GsonHelper.fromJson(it, STokenDataCorp::class.java) }
        if (tokenData == null && tokenDataCorp == null) return null
        return SavedTokenLoginData(tokenData, tokenDataCorp, login)
    }

    /** Forgets the saved login, its tokens and the verifier. */
    fun clearSession() {
        pref.login = null
        pref.tokenData = null
        pref.tokenDataCorp = null
        codeVerifier = null
    }
}
