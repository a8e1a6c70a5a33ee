/*
 * Runs one background GET request to the URL given in the work input under "actionUrl", and the
 * work succeeds only when the network response reports success.
 */
package com.galvivo.push.action

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.galvivo.core.Network
import com.galvivo.core.Request

class PushActionWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        val actionUrl = inputData.getString("actionUrl")
        // A missing or empty URL fails the work at once, with no network call made.
        if (actionUrl.isNullOrEmpty()) {
            return Result.failure()
        }
        val request = Request(actionUrl, Request.MethodType.GET)
        return if (Network.sync(request).isSuccess()) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
