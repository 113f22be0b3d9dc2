/*
 * Fetches recent x01ppd values from the getRecentX01PPD cloud function and stores them through
 * X01AvgManager.updateData, in two modes. The small-amount mode sends staggered parallel requests
 * and suppresses repeats for two seconds. The long-list mode fetches only the head of the shared
 * pendingDownloadX01ppdUserIds queue, and X01ppdUserObserver advances it by calling downloadX01ppd
 * again, so requests run one at a time. Both modes skip ids already in x01ppdDict.
 */
package com.obvodor.dartsmind.appSupport

import android.os.Bundle

import cn.leancloud.LCCloud

import com.obvodor.dartsmind.zlSupport.ShortUID

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Consumed by downloadX01ppd: when true, it is reset to false and the queue is cleared, which
 * stops the chain at its next step.
 */
var shouldAbortDownloadX01ppd = false
/**
 * Index 0 is the id in flight, and it stays in the queue until its response or error removes it.
 */
var pendingDownloadX01ppdUserIds = mutableListOf<String>()
private var recentTaskUserIds_X01ppd = mutableListOf<String>()
private var downloadX01ppdInfoTaskCode = ""

// 按List里的顺序，每隔100ms，发出一个请求，callFunctionInBackground("getRecentX01PPD")。
// 如果一个用户的userId存在于x01ppdDict中，或存在于recentTaskUserIds_X01ppd中，就跳过此用户；
// 2秒后，如果没有新的任务，清空recentTaskUserIds_X01ppd。

fun downloadX01ppdInfo_smallAmount(
    userIds: List<String>,
    successFunc: (String) -> Unit = { _ -> }
) {
    if (userIds.isEmpty()) return
    val pendingUserIds =
        userIds.filter { !X01AvgManager.x01ppdDict.keys.contains(it) && !recentTaskUserIds_X01ppd.contains(it) }
    if (pendingUserIds.isNotEmpty()) {
        // A fresh code marks the newest task, so only the clear scheduled by the latest task takes
        // effect: tasks at 0 s and 1.5 s make the 2 s clear a no-op, and the clear happens at 3.5
        // s.
        downloadX01ppdInfoTaskCode = ShortUID.uidString()
        val taskCode = downloadX01ppdInfoTaskCode
        recentTaskUserIds_X01ppd.addAll(userIds)
        // 2秒后，如果没有新的任务，清空recentTaskUserIds_X01ppd。
        delay(2000) { clearRecentTaskUsers(taskCode) }
        // 每隔 100 毫秒发出一个请求
        for (i in pendingUserIds.indices) {
            // Three pending ids are requested at 0, 100 and 200 ms.
            delay((i * 100).toLong()) { fetchUserAt(pendingUserIds, i, successFunc) }
        }
    }
}

private fun fetchUserAt(list: List<String>, i: Int, successFunc: (String) -> Unit) {
    val userId = list[i]
    // The cache is rechecked at send time because an earlier response may have filled it during
    // the stagger; a cached id still gets successFunc but no broadcast.
    if (X01AvgManager.x01ppdDict.keys.contains(userId)) {
        successFunc(userId)
    } else {
        LCCloud.callFunctionInBackground<Any>("getRecentX01PPD", mapOf("limit" to 100, "userId" to userId))
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    zlPrint("downloadX01ppdInfo_smallAmount done: $userId")
                    // A result that is not a List ends here without calling successFunc.
                    val result = t as? List<Double> ?: return
                    X01AvgManager.updateData(userId, result)
                    if (result[1] >= 1) {
                        val infoBundle = Bundle()
                        infoBundle.putString("playerId", userId)
                        sendBroadcast(IntentActionName.X01ppdFetchedBroadcast, infoBundle)
                    }
                    successFunc(userId)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }
}

private fun clearRecentTaskUsers(code: String) {
    if (downloadX01ppdInfoTaskCode == code) {
        recentTaskUserIds_X01ppd = mutableListOf()
    }
}

// 按List里的顺序，逐个发出请求，callFunctionInBackground("getRecentX01PPD")，
// 收到result后，更新x01ppdDict，从pendingDownloadX01ppdUserIds中移除该userId。
// 如果一个用户的userId存在于x01ppdDict中，就跳过此用户；
// 中止触发（或App进入后台）后清空当前任务列表。
fun downloadX01ppdInfo_longList(userIds: List<String>, isHighPriority: Boolean = false) {
    if (userIds.isEmpty()) return
    val dlSet = X01AvgManager.x01ppdDict.keys
    // An empty queue means no chain is running, so a new one is started; otherwise the running
    // chain picks up the changed list on its next step.
    if (pendingDownloadX01ppdUserIds.isEmpty()) {
        val pendingDownloadIds = userIds.filter { !dlSet.contains(it) }
        if (pendingDownloadIds.isNotEmpty()) {
            pendingDownloadX01ppdUserIds = pendingDownloadIds.toMutableList()
            downloadX01ppd()
        }
    } else {
        // 当前列表队列在执行，要追加插队。
        // 如果要求最高优先级，就覆盖，没有就合并。
        if (isHighPriority) {
            // Ids are used unfiltered here; cached ones are dropped later by the cache check in
            // downloadX01ppd.
            pendingDownloadX01ppdUserIds = userIds.toMutableList()
        } else {
            val appendIds =
                userIds.filter { !pendingDownloadX01ppdUserIds.contains(it) && !dlSet.contains(it) }
            if (appendIds.isNotEmpty()) {
                // New ids go ahead of the existing queue: pending [a, b] plus input [c, a] gives
                // [c, a, b], so c is fetched next.
                pendingDownloadX01ppdUserIds =
                    (appendIds + pendingDownloadX01ppdUserIds).distinct().toMutableList()
            }
        }
    }
}

internal fun downloadX01ppd() {
    // This check runs first, so going to the background clears the queue without resetting
    // shouldAbortDownloadX01ppd.
    if (!MyApp.isInForeground) {
        zlPrint("app in background, abort downloadX01ppd.")
        pendingDownloadX01ppdUserIds = mutableListOf()
        return // App进入后台，终止。
    }
    if (shouldAbortDownloadX01ppd) {
        zlPrint("leave lobby, shouldAbortDownloadX01ppd.")
        shouldAbortDownloadX01ppd = false
        pendingDownloadX01ppdUserIds = mutableListOf()
        return
    }
    if (pendingDownloadX01ppdUserIds.isEmpty()) {
        zlPrint("downloadX01ppd 已没有需要待下载的了!")
        return
    }
    val userId = pendingDownloadX01ppdUserIds[0]
    if (X01AvgManager.x01ppdDict.keys.contains(userId)) {
        // 如果用户ID存在于x01ppdDict中，就跳过此用户
        zlPrint("downloadX01ppd done: already downloaded before")
        // A cached head is removed and the next id is handled by direct recursion, with no network
        // call in between.
        pendingDownloadX01ppdUserIds.removeAll { it == userId }
        val avg = X01AvgManager.getData(userId)!!
        if (avg[1] >= 1) {
            val infoBundle = Bundle()
            infoBundle.putString("playerId", userId)
            sendBroadcast(IntentActionName.X01ppdFetchedBroadcast, infoBundle)
        }
        downloadX01ppd()
    } else {
        LCCloud.callFunctionInBackground<Any>(
            "getRecentX01PPD",
            mapOf("limit" to 100, "userId" to userId)
        ).subscribe(X01ppdUserObserver(userId))
    }
}
