package androidx.lifecycle

import android.app.Activity
import android.os.Bundle

class x_2 : i_2() {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // reads t0_2.n; the value itself is not used
        t0_2.n
        // Runs for every created activity; savedInstanceState is not used.
        w0_2.g(activity)
    }
}
