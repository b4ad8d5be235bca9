/*
 * Provides the advertising ID and ad setup through the Play services ads libraries; the provider
 * uses this object when the detected implementation is GMS.
 */
package app.ads.gms

import android.content.Context
import app.ads.AdsService
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

object GmsAdsService : AdsService {

    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class
    )
    /**
     * Blocking call that may throw the declared errors, and the returned ID may be null.
     */
    override fun getAdvertisingId(ctx: Context): String? {
        return AdvertisingIdClient.getAdvertisingIdInfo(ctx).id
    }

    override fun initialize(ctx: Context) {
        MobileAds.initialize(ctx)
    }
}
