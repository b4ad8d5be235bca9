// Stand-in for Huawei's com.huawei.hmf.tasks.OnSuccessListener (HMS, not served).
package com.huawei.hmf.tasks

interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
