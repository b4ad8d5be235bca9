package app.ads2

import android.content.Context
import app.ads.AdsService
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.identifier.AdvertisingIdClient

/**
 * Advertising ID and ads SDK init shim over the HMS services.
 */
internal object AdsIdentityProvider : AdsService {

    /**
     * Returns the id exactly as the HMS identifier client reports it, with no caching or fallback.
     */
    override fun getAdvertisingId(ctx: Context): String {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
        return info.getId()
    }

    override fun initialize(ctx: Context) {
        HwAds.init(ctx)
    }
}
