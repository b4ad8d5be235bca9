// Stand-in for Huawei's com.huawei.hmf.tasks.OnFailureListener (HMS, not served).
package com.huawei.hmf.tasks

interface OnFailureListener {
    fun onFailure(e: Exception)
}
