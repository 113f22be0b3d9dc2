/*
 * Downloads user avatars from the _User table in two ways. The long-list path keeps one global
 * pending queue. downloadAvatar_longList queries it, and downloadAvatarLongListNext then walks the
 * returned id and file lists one item per download, re-querying whatever is still pending when
 * they run out. The small-amount path queries the given ids directly, skips ids requested within
 * about two seconds, and passes results to SmallAmountAvatarObserver.
 */
package com.obvodor.dartsmind.appSupport

import android.graphics.Bitmap
import android.os.Bundle

import cn.leancloud.LCFile
import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.obvodor.dartsmind.zlSupport.ShortUID

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Checked before each loop step, so a stop takes effect between downloads; the loop resets it to
 * false once it has stopped.
 */
var shouldAbortDownloadAvatar : Boolean = false
/**
 * downloadAvatar_longList treats a non-empty list as a run in progress; each id is removed once
 * handled.
 */
var pendingDownloadAvatarUserIds : MutableList<String> = mutableListOf()

fun downloadAvatar_longList(userIds: List<String>, isHighPriority : Boolean = false, callFromInside: Boolean = false)
{
    if (userIds.isEmpty()) return

    var toDownloadUserIds : MutableList<String> = mutableListOf()
    var toDownloadFiles : MutableList<LCFile?> = mutableListOf()

    if (pendingDownloadAvatarUserIds.isNotEmpty())
    {
        if (! callFromInside)
        {
            if (! isHighPriority)
            {
                // New ids go to the front, and toSet keeps first occurrences, e.g. queue [b, c]
                // plus request [a, b] gives [a, b, c].
                val newUserIds = userIds.filterNot { pendingDownloadAvatarUserIds.contains(it) || AvatarManager.savedAvatarIds.contains(it) }
                if (newUserIds.isNotEmpty())
                {
                    pendingDownloadAvatarUserIds = (newUserIds + pendingDownloadAvatarUserIds).toSet().toMutableList()
                }

                return
            }

            // High priority: replace the queue; the running download loop picks it up when its lists run out
            pendingDownloadAvatarUserIds = userIds.toMutableList()
            toDownloadUserIds = mutableListOf()
            toDownloadFiles = mutableListOf()
            return
        }
    }
    else
    {
        val newIds = userIds.filterNot { AvatarManager.savedAvatarIds.contains(it) }
        if (newIds.isEmpty()) return
        pendingDownloadAvatarUserIds = newIds.toMutableList()
    }

    val avatarsQuery = LCQuery<LCObject>("_User")
    avatarsQuery.selectKeys(listOf("objectId", "avatarPhoto"))
    // Ids beyond the 500 limit stay pending and are fetched in a later round, after the current
    // lists run out.
    avatarsQuery.whereContainedIn("objectId", pendingDownloadAvatarUserIds)
    avatarsQuery.cachePolicy = LCQuery.CachePolicy.NETWORK_ELSE_CACHE
    avatarsQuery.limit = 500

    avatarsQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {
        override fun onSubscribe(d: Disposable) { }

        override fun onNext(users: List<LCObject>) {
            if (users.isNotEmpty())
            {
                // The two lists stay index-aligned; a user without an avatarPhoto LCFile gets a
                // null entry.
                toDownloadUserIds = users.map{ it.objectId!! }.toMutableList()
                toDownloadFiles = users.map { it.get("avatarPhoto") as? LCFile }.toMutableList()
            }
            else
            {
                // No user matched, so emptying the queue ends the loop instead of re-querying the
                // same ids.
                pendingDownloadAvatarUserIds = mutableListOf()
            }

            downloadAvatarLongListNext(toDownloadUserIds, toDownloadFiles)

            avatarsQuery.clearCachedResult()
        }

        override fun onError(e: Throwable) {
            // The query failed, so clearing the list ends the loop instead of re-querying the
            // same ids at once.
            pendingDownloadAvatarUserIds = mutableListOf()
            downloadAvatarLongListNext(toDownloadUserIds, toDownloadFiles)

            avatarsQuery.clearCachedResult()
        }

        override fun onComplete() { }
    })
}

internal fun downloadAvatarLongListNext(toDownloadUserIds: MutableList<String>, toDownloadFiles: MutableList<LCFile?>)
{
    if (! MyApp.isInForeground)
    {
        zlPrint("app in background, abort downloadAvatar.")
        pendingDownloadAvatarUserIds = mutableListOf()
        return
    }

    if (shouldAbortDownloadAvatar)
    {
        zlPrint("leave lobby, shouldAbortDownloadAvatar.")
        shouldAbortDownloadAvatar = false
        pendingDownloadAvatarUserIds = mutableListOf()
        return
    }

    // Empty lists end this round; if ids remain pending, a new query with callFromInside set
    // starts the next round.
    if (toDownloadUserIds.isEmpty() || toDownloadFiles.isEmpty())
    {
        if (pendingDownloadAvatarUserIds.isNotEmpty())
        {
            zlPrint("downloadAvatar continue next loop!")
            downloadAvatar_longList(pendingDownloadAvatarUserIds, false, true)
        }

        return
    }

    // Both heads are removed together to keep the lists aligned, and the same lists are handed on
    // to the download observer.
    val userId_d = toDownloadUserIds[0]
    val file_d = toDownloadFiles[0]
    toDownloadUserIds.removeAt(0)
    toDownloadFiles.removeAt(0)

    if (AvatarManager.savedAvatarIds.contains(userId_d))
    {
        pendingDownloadAvatarUserIds.removeAll { it == userId_d }
        sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, Bundle().apply {
            putString("playerId", userId_d) })
        downloadAvatarLongListNext(toDownloadUserIds, toDownloadFiles)
        return
    }

    if (file_d != null)
    {
        // The observer calls back here on success or error, so only one file downloads at a time.
        file_d.dataInBackground.subscribe(AvatarDownloadObserver(userId_d, toDownloadUserIds, toDownloadFiles))
    }
    else
    {
        pendingDownloadAvatarUserIds.removeAll { it == userId_d }
        AvatarManager.saveAvatar(ByteArray(0), userId_d)
        zlPrint("downloadAvatar done: no avatar")
        downloadAvatarLongListNext(toDownloadUserIds, toDownloadFiles)
    }
}

private var downloadAvatarTaskCode : String = ""
private var recentTaskUserIds_avatar : MutableList<String> = mutableListOf()

/**
 * Ids already saved or recently requested are skipped, but if any id is new, the query still
 * covers every given id.
 */
fun downloadAvatar_smallAmount(userIds: List<String>, needKeepData : Boolean, doneFunc: (String, Bitmap?) -> Unit = { _, _ -> }) {
    if (userIds.isEmpty()) return

    val neededIds = userIds.filter { ! AvatarManager.savedAvatarIds.contains(it) && ! recentTaskUserIds_avatar.contains(it) }
    if (neededIds.isEmpty()) return

    // The delayed clear only runs if no later call replaced this code, so the window lasts two
    // seconds after the latest call.
    downloadAvatarTaskCode = ShortUID.uidString()
    val taskCode: String = downloadAvatarTaskCode

    recentTaskUserIds_avatar.addAll(userIds)

    delay (2000) {
        if (downloadAvatarTaskCode == taskCode)
        {
            recentTaskUserIds_avatar = mutableListOf()
        }
    }

    val avatarsQuery = LCQuery<LCObject>("_User")
    avatarsQuery.selectKeys(listOf("objectId", "avatarPhoto"))
    avatarsQuery.whereContainedIn("objectId", userIds)
    avatarsQuery.cachePolicy = LCQuery.CachePolicy.NETWORK_ELSE_CACHE
    avatarsQuery.limit = 500

    avatarsQuery.findInBackground().subscribe(SmallAmountAvatarObserver(doneFunc, needKeepData))
}
