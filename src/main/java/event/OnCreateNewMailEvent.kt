package event

import com.google.android.gms.internal.ads.k2_2

/**
 * Wraps a k2_2 value; equals and hashCode follow that value.
 */
data class OnCreateNewMailEvent(val data: k2_2)
