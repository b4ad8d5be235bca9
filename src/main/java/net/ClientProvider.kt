/*
 * Creates each API service through the factory the first time it is read, then reuses that
 * instance.
 */
package net

import api.ApiFactory
import app.auth.api.CaptchaApi
import app.auth.api.ConfigApi

/** Hands the server's API services to the config and session bindings. */
class ClientProvider(val kind: Int, val factory: ApiFactory) {
    val configApi: ConfigApi by lazy { factory.create(ConfigApi::class.java) }
    val captchaApi: CaptchaApi by lazy { factory.create(CaptchaApi::class.java) }
}
