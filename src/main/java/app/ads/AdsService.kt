package app.ads

import android.content.Context

/** The ads SDK of the mobile services the app runs on (GmsAdsService, HMS: app.ads2.AdsIdentityProvider). */
interface AdsService {
    /** The device's advertising id; a blocking call, so keep it off the main thread. */
    fun getAdvertisingId(ctx: Context): String?

    /** Starts the ads SDK; called once at app start. */
    fun initialize(ctx: Context)
}
