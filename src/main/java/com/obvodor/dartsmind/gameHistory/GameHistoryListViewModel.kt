/*
 * Holds one player's leg history for one game, fetched page by page from LeanCloud and kept newest
 * first. The constructor either takes a preloaded list from tmpHistoryLegs or, when that is null,
 * starts downloadLegs. Each downloaded page is deduplicated and passed to
 * mergeLegsAndDownLoadTail. That call runs mergeLegs, which moves winnerless legs of a match that
 * has a winner-bearing leg into hiddenLegs, then may query again for the missing legs of those
 * matches. The UI follows the LiveData flags, and each redraw request is one increment of
 * reloadTableFlag.
 */
package com.obvodor.dartsmind.gameHistory

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.legInfoQueryStartDate
import com.obvodor.dartsmind.appSupport.removeDuplicatedLegs
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.statsPage.CachePolicyManager
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.dateStringFromDate
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Date

class GameHistoryListViewModel(val playerId: String, val gameName: GameName) : ViewModel() {
    /**
     * Read before init clears tmpHistoryLegs; null means no list was handed over, which init
     * treats differently from an empty list.
     */
    private val initLegInfoArray: MutableList<LCObject>? = tmpHistoryLegs?.toMutableList()
    var tableState: Parcelable? = null

    var legInfoArray: MutableList<LCObject> = initLegInfoArray ?: mutableListOf()
    /**
     * Fixed at construction, so later changes to legInfoArray never change which init branch runs.
     */
    private val inputInitialHistoryIsNil = initLegInfoArray == null

    /** 合并后会隐藏的leg */
    var hiddenLegs: MutableList<LCObject> = mutableListOf()

    /**
     * Page size for downloadLegs; a page with fewer legs than this marks the end of the history.
     */
    val loadAmountEachTime = if (AppVars.isProAccount) 100 else 10

    val downloadingTailInProgress: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val downloadingListInProgress: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Set true by a short page or a short preloaded list; once true, mergeLegsAndDownLoadTail
     * skips its tail query.
     */
    var allLegsAreDownloaded = MutableLiveData(false)
    val createEmptyGuideViewFlag = MutableLiveData(false)

    /**
     * Used as a counter: every redraw request adds one, so consecutive requests still change the
     * value. The !! reads elsewhere rely on this starting at 0.
     */
    val reloadTableFlag = MutableLiveData(0)

    val currentSelectedLegId: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    var detailViewUIState: DetailStatsViewUIState? = null

    /** 是否调用过 downloadLegs */
    var isDownloadLegsEverCalled = false

    /**
     * 查询结果为空时为 true
     */
    var isNoHistoryAtAll = false

    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData<UIFlagInfo>()
    }

    /**
     * 是否正在删除 leg
     */
    val isDeletingLeg: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 是否正在删除 match
     */
    val isDeletingMatch: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    init {

        // Cleared so the shared hand-off list is consumed by this instance only.
        tmpHistoryLegs = null

        // Newest legEndDate first, matching the server's descending order, so first() is the
        // latest leg.
        legInfoArray = legInfoArray.sortedByDescending { it.getDate("legEndDate") }.toMutableList()

        if (currentSelectedLegId.value == null  && legInfoArray.isNotEmpty()) {
            currentSelectedLegId.value = legInfoArray.first().objectId
        }

        // A preloaded list shorter than one page is taken as complete: with 7 legs and a page size
        // of 10, allLegsAreDownloaded becomes true.
        if (!inputInitialHistoryIsNil) {
            if (legInfoArray.isEmpty()) {
                isNoHistoryAtAll = true
                allLegsAreDownloaded.value = true
            } else if (legInfoArray.size < loadAmountEachTime) {
                allLegsAreDownloaded.value = true
            }
        }

        if (inputInitialHistoryIsNil) {
            downloadLegs(null)
        } else {
            if (legInfoArray.isEmpty()) {
                createEmptyGuideViewFlag.value = true
            } else {
                // 这里只要开始专门下载尾巴就行了
                mergeLegsAndDownLoadTail()
            }
        }
    }

    /**
     * Fetches one page of legs ending before maxEndDate, or the newest page when it is null. It
     * appends only unseen legs and then re-merges. It returns before setting any flag when no user
     * is logged in.
     */
    fun downloadLegs(maxEndDate: Date?) {

        val currentUser = LCUser.currentUser()
        currentUser ?: return
        isDownloadLegsEverCalled = true

        downloadingListInProgress.value = true // 对列表产生 UI 效果

        val queryEndDateStringForCacheKey = if (maxEndDate == null) {
            "noMaxDate"
        } else {
            dateStringFromDate(maxEndDate)
        }
        // The date bound is part of the key, so each page has its own cache policy entry.
        val cachePolicyKey = "${gameName.codeName()}legHistory$queryEndDateStringForCacheKey"

        val query = LCQuery<LCObject>(gameName.serverLegInfoClassName())
        query.whereEqualTo("playerIds", playerId)
        // Leaves out legs this player has deleted.
        query.whereNotEqualTo("deleteLegPlayerIds", playerId)

        // 寻找 3.1.10 之后的数据
        if (gameName == GameName.Gotcha) {
            query.whereGreaterThanOrEqualTo("appVersion", 3110)
        }

        // 屏蔽 section leg
        val gamesWithNoSectionLeg = listOf(
            GameName.AroundTheClock,
            GameName.Practice99,
        )
        // Section-mode legs are filtered out only for these two games.
        if (gamesWithNoSectionLeg.contains(gameName)) {
            query.whereNotEqualTo("sectionMode", 1)
        }

        query.limit = loadAmountEachTime
        query.orderByDescending("legEndDate")

        // Paging by date: the next page passes the legEndDate of the oldest leg already loaded, or
        // an earlier date.
        if (maxEndDate != null) {
            query.whereLessThan("legEndDate", maxEndDate)
        }

        // 限制历史记录不要过早
        query.whereGreaterThan("legEndDate", legInfoQueryStartDate(playerId, gameName, null))

        query.selectKeys(AppVars.historyListLegKeys)

        query.cachePolicy = CachePolicyManager.getPolicy(cachePolicyKey)

        query.findInBackground().
                subscribe(object : Observer<List<LCObject>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(legs: List<LCObject>) {

                        if (query.cachePolicy == LCQuery.CachePolicy.NETWORK_ELSE_CACHE) {
                            CachePolicyManager.queryFromServerDateDict[cachePolicyKey] = Date()
                        }

                        zlPrint("downloadLegs, amount: ${legs.size}")

                        val mergedList = removeDuplicatedLegs(legs, gameName)

                        // Hidden ids are included because a leg merged into hiddenLegs must not be
                        // appended to the visible list again.
                        val oldAllIds = legInfoArray.map { it.objectId } + hiddenLegs.map { it.objectId }
                        // 去重，可能有的leg已经进入了 legArray 或 hiddenLeg 里

                        val newLegs = mergedList.filter { !oldAllIds.contains(it.objectId) }
                        legInfoArray.addAll(newLegs)

                        // Runs before the empty check; every path of mergeLegsAndDownLoadTail
                        // bumps reloadTableFlag.
                        mergeLegsAndDownLoadTail()

                        if (legInfoArray.isEmpty()) { // 无记录

                            isNoHistoryAtAll = true
                            createEmptyGuideViewFlag.value = true
                        } else { // 有记录

                            createEmptyGuideViewFlag.value = false
                        }

                        // Compares the raw page size before duplicate removal, so dropped
                        // duplicates do not end paging early.
                        if (legs.size < loadAmountEachTime) {
                            allLegsAreDownloaded.value = true
                        }

                        downloadingListInProgress.value = false
                    }

                    override fun onError(e: Throwable) {

                        // Already loaded legs are kept; only an empty list switches to the guide
                        // view.
                        if (legInfoArray.isEmpty()) { // 若此时下载出错了，提供一个空数据用于显示出界面引导等内容。
                            createEmptyGuideViewFlag.value = true
                        }

                        AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToLoadMore, null, ToastDuration.Short.duration)

                        downloadingListInProgress.value = false
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Counts visible and hidden legs together.
     */
    fun getAllLegsAmount(): Int {
        return hiddenLegs.size + legInfoArray.size
    }

    /**
     * Example: legs A, B and C share matchUUID u, and only C has matchWinnerId. Then u is
     * collected, A and B move to hiddenLegs, and C stays as the row for the match. Legs without a
     * matchUUID, or whose match has no winner leg, stay visible. Ids already in hiddenLegs are
     * kept there and appended to.
     */
    fun mergeLegs() {

        if (legInfoArray.isEmpty()) {

            // Clears hidden legs when there is nothing visible to merge into.
            hiddenLegs = mutableListOf()
            return
        }

        val uuidArray = mutableListOf<String>()
        for (e in legInfoArray) {
            val uuid = e["matchUUID"] as? String
            val winnerId = e["matchWinnerId"] as? String

            if (uuid != null && winnerId != null) {
                uuidArray.add(uuid)
            }
        }

        // step1: 获取完整match的uuid数组  && step2: 找到有match uuid，且winnerId为nil的

        val needHiddenLegInfoArray = mutableListOf<LCObject>()
        if (uuidArray.isNotEmpty()) {
            for (legInfo in legInfoArray) {
                val uuid = legInfo["matchUUID"] as? String

                if (uuid != null && uuidArray.contains(uuid)) {
                    val winnerId = legInfo["matchWinnerId"] as? String

                    if (winnerId == null) {
                        needHiddenLegInfoArray.add(legInfo)
                    }
                }
            }
        }

        // step3: 添加到 hidden 数组，并对 legInfoArray 做去除
        hiddenLegs.addAll(needHiddenLegInfoArray)
        // Removal goes by objectId, so the new list keeps the descending order.
        if (needHiddenLegInfoArray.isNotEmpty()) {
            val needHiddenIdArray = needHiddenLegInfoArray.map { it.objectId }
            legInfoArray = legInfoArray.filter {
                !needHiddenIdArray.contains(it.objectId)
            }.toMutableList()
        }
        zlPrint("hiddenLegs amount: ${hiddenLegs.size}")

    }

    /**
     * 合并 leg，并下载尚未完整的 match 的其余 leg
     */
    fun mergeLegsAndDownLoadTail() {
        // Same empty-list reset as in mergeLegs, plus a redraw request.
        if (legInfoArray.isEmpty()) {
            hiddenLegs = mutableListOf()
            reloadTableFlag.value = reloadTableFlag.value!! + 1
            return
        }

        mergeLegs()

        // step1: 找到可以完成合并的所有 match id
        val arry = legInfoArray.filter {
            val uuid = it["matchUUID"] as? String
            val matchWinnerId = it["matchWinnerId"] as? String
            uuid != null && matchWinnerId != null // 此处额外条件： winnerId非空
        }
        // This cast succeeds because the filter kept only legs whose matchUUID is a String.
        val matchIdArray = arry.map { it["matchUUID"] as String }

        // 找到没有扩展的另一条leg，并记录它的 id，用于避免重复添加数据
        val otherMatchLegIdArray = mutableListOf<String>()
        // A set, so each match id appears only once in the tail query.
        val uuIdArray2 = mutableSetOf<String>()
        // Collects the ids of visible legs in winner-bearing matches so the tail query excludes
        // them.
        legInfoArray.forEach { leg ->
            val uuid = leg["matchUUID"] as? String
            if (uuid != null && matchIdArray.contains(uuid)) {
                uuIdArray2.add(uuid)
                otherMatchLegIdArray.add(leg.objectId)
            }
        }

        // 可能有需要补齐的情况，比如补齐掉一条 legs 的
        arry.forEach { leg ->
            val legsWinArray = leg["legsWinArray"] as? List<Int>
            val uuid = leg["matchUUID"] as? String

            if (legsWinArray != null && uuid != null) {
                // The sum of legsWinArray gives the total legs in the match. For [3, 2] the total
                // is 5, and with 2 hidden legs 2 + 1 < 5, so the match id is queried again.
                val sumLegsCount = legsWinArray.sum()

                // 算出有多少hidden leg 是这个id的
                val hiddenLegArray = hiddenLegs.filter {
                    it["matchUUID"] as? String == uuid
                }
                if (hiddenLegArray.size + 1< sumLegsCount) {
                    zlPrint("有个match虽然已经合并，但是数量不全。matchUid: $uuid")
                    uuIdArray2.add(uuid)
                }
            }
        }

        // 如果没有uuids，则跳过 并刷新表格
        if (uuIdArray2.isEmpty()) {


            reloadTableFlag.value = reloadTableFlag.value!! + 1
            return
        }

        // Once every page is loaded the tail query is skipped.
        if (allLegsAreDownloaded.value == true) {
            reloadTableFlag.value = reloadTableFlag.value!! + 1
            return
        }

        zlPrint("otherMatchLegIds amount: ${otherMatchLegIdArray.size}")

        downloadingTailInProgress.value = true

        val legInfoIds = legInfoArray.map { it.objectId }
        val hiddenLegInfoIds = hiddenLegs.map { it.objectId }
        val allLegInfoIds = legInfoIds + hiddenLegInfoIds

        // The key is built from the game and the match ids, so a different set of matches gets its
        // own cache policy entry.
        val cachePolicyKey = "${gameName.codeName()}downLoadTail${stringArrayToString(uuIdArray2.map { it })}"

        val query = LCQuery<LCObject>(gameName.serverLegInfoClassName())
        query.whereEqualTo("playerIds", playerId)
        query.whereNotEqualTo("deleteLegPlayerIds", playerId)

        query.whereContainedIn("matchUUID", uuIdArray2)
        // Excludes the winner-bearing legs already collected in otherMatchLegIdArray.
        query.whereNotContainedIn("objectId", otherMatchLegIdArray)

        // 寻找 3.1.10 之后的数据
        if (gameName == GameName.Gotcha) {
            query.whereGreaterThanOrEqualTo("appVersion", 3110)
        }

        // Not paged, unlike downloadLegs: one query of up to 1000 legs covers all listed matches.
        query.limit = 1000
        query.orderByDescending("legEndDate")


        query.whereGreaterThan("legEndDate", legInfoQueryStartDate(playerId, gameName, null))

        query.selectKeys(AppVars.historyListLegKeys)

        query.cachePolicy = CachePolicyManager.getPolicy(cachePolicyKey)

        query.findInBackground().
        subscribe(object : Observer<List<LCObject>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: List<LCObject>) {


                if (query.cachePolicy == LCQuery.CachePolicy.NETWORK_ELSE_CACHE) {
                    CachePolicyManager.queryFromServerDateDict[cachePolicyKey] = Date()
                }

                var newLegsCount = 0
                // Filtered against the visible and hidden ids taken when the query was built.
                val newLegs = t.filter {
                    !allLegInfoIds.contains(it.objectId)
                }.toMutableList()
                newLegs.forEach {
                    legInfoArray.add(it)
                    newLegsCount += 1
                }

                // Re-merges only when something new arrived. mergeLegs does not start another tail
                // query, so each call makes at most one tail round.
                if (newLegsCount >= 1) {
                    zlPrint("new legs added ($newLegsCount) when process merge legs.")
                    mergeLegs()
                }

                // 不论如何，都要刷新表格
                reloadTableFlag.value = reloadTableFlag.value!! + 1

                downloadingTailInProgress.value = false

            }

            // On failure the table is still redrawn with the legs already held, and no toast is
            // shown.
            override fun onError(e: Throwable) {
                // 即使有问题，也刷新一下
                reloadTableFlag.value = reloadTableFlag.value!! + 1

                downloadingTailInProgress.value = false
            }

            override fun onComplete() {}
        })
    }


}
