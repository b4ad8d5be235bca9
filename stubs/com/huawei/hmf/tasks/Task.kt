// Stand-in for Huawei's com.huawei.hmf.tasks.Task (HMS, not served): a task that has already finished.
package com.huawei.hmf.tasks

class Task<TResult>(private val result: TResult?, private val exception: Exception?) {

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as TResult)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        if (exception != null) listener.onFailure(exception)
        return this
    }
}
