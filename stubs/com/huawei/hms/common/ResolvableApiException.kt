// Stand-in for Huawei's com.huawei.hms.common.ResolvableApiException (HMS, not served).
package com.huawei.hms.common

import android.app.PendingIntent

open class ResolvableApiException(val resolution: PendingIntent) : Exception()
