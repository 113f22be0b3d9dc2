/*
 * Splits a fetched page of legs by vsType. Local legs go to a cloud function that removes them
 * outright, and all other legs go to one that marks them deleted for this user; neither result is
 * awaited. A full page of 1000 schedules another fetch of the same game four seconds later. Once
 * clearedGames holds every game, resetAll picks the ending: finishAccountDeletion for an account
 * deletion, or, for a stats reset, clearing the reset marker, calling onFinished and showing a
 * toast.
 */
package app.nav

import cn.leancloud.LCCloud
import cn.leancloud.LCObject
import com.obvodor.dartsmind.DeleteAccountFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Handles one result page, up to 1000 legs of one game, for account deletion or a stats reset.
 * Each game adds itself to clearedGames when finished, and whichever call completes the last
 * game runs the final step.
 */
class DeleteLegsObserver(
    private val gameName: GameName,
    private val className: String,
    private val userId:String,
    private val resetAll: Boolean,
    private val onFinished: (() -> Unit)?
) : Observer<Any?> {
    override fun onSubscribe(disposable: Disposable) {
    }

    override fun onNext(t: Any) {
        val legs = t as List<LCObject>
        zlPrint ("legs need to delete: ${legs.size}")

        if (legs.isNotEmpty()) {
            zlPrint("清理帐号数据：删除比赛记录(${gameName.value}), 共${legs.size}局")
            val legsAtLocal = mutableListOf<LCObject>()
            legs.forEach {
                // Legs whose vsType equals the AtLocal text are collected for removal; every other
                // leg is handled in the second pass below.
                if ((it["vsType"] as String) == VsType.AtLocal.text) {
                    legsAtLocal.add(it)
                }
            }

            //删除本地比赛记录
            if (legsAtLocal.isNotEmpty()) {
                val objectIdsToBeRemove = legsAtLocal.map { it.objectId!! }
                LCCloud.callFunctionInBackground<Any>("deleteObjectWithArray", mapOf(
                    "objectIdsToBeRemove" to objectIdsToBeRemove,
                    "className" to className
                )).subscribe(NoOpObserver(0))
            }

            //标记删除网络比赛记录
            val legsMayExistOtherPlayer = mutableListOf<LCObject>()
            legs.forEach {
                if ((it["vsType"] as String) != VsType.AtLocal.text) {
                    legsMayExistOtherPlayer.add(it)
                }
            }
            if (legsMayExistOtherPlayer.isNotEmpty()) {
                val legIds = legsMayExistOtherPlayer.map { it.objectId!! }
                LCCloud.callFunctionInBackground<Any>("markDeleteLegsByUser", mapOf(
                    "legIds" to legIds,
                    "userId" to userId,
                    "className" to className
                )).subscribe(NoOpObserver(1))
            }

            //加入已清理数据数组
            if ((legsAtLocal.isEmpty()&& legsMayExistOtherPlayer.isEmpty()) || legs.size < 1000) {
                DeleteAccountFragment.clearedGames.add(gameName)
            } else {
                // The refetch finds new legs only once the previous page's legs no longer match
                // the query, since the query excludes legs already marked for this user.
                delay(1000 * 4) {
                    AccountDeletionHelper.deleteLegsOfGame(gameName, userId, resetAll, onFinished)
                }
            }

        } else {
            zlPrint("清理帐号数据：无比赛记录(${gameName.value})")
            DeleteAccountFragment.clearedGames.add(gameName)
        }
        // Checked after every page; a page that schedules a refetch leaves the count unchanged, so
        // the ending waits until the last game is added.
        if (DeleteAccountFragment.clearedGames.size == GameType.allGames.size) {
            if (resetAll) {
                AccountDeletionHelper.finishAccountDeletion(userId)
            } else {
                // A stats reset clears only its own marker; the deletion marker is left to
                // DeleteAccountObserver.
                val editor = MyApp.sharedPref.edit().apply {
                    this.remove(AppVars.resetAllStatsInProgressIdKey)
                }
                editor.apply()

                onFinished?.invoke()

                AppVars.toastInfoFlag.value =
                    ToastInfo(
                        R.string.resetStatsSuccessfully,
                        duration =ToastDuration.Normal.duration,
                        color = ToastColor.Positive.color
                    )
            }
            // Cleared for both endings, undoing the flag set by deleteAllGameRecords.
            AppVars.deletingAllGames = false
        }
    }

    /**
     * During account deletion a failed query still counts the game as done, so one failure cannot
     * stall completion. During a stats reset the game's legs are fetched again after a pause.
     */
    override fun onError(throwable: Throwable) {
        if (!resetAll) {
            delay(1000 * 4) {
                AccountDeletionHelper.deleteLegsOfGame(gameName, userId, resetAll, onFinished)
            }
            return
        }
        DeleteAccountFragment.clearedGames.add(gameName)

        // Same ending as in onNext, since the failed game may be the last one to be counted.
        if (DeleteAccountFragment.clearedGames.size == GameType.allGames.size) {
            if (resetAll) {
                AccountDeletionHelper.finishAccountDeletion(userId)
            } else {
                val editor = MyApp.sharedPref.edit().apply {
                    this.remove(AppVars.resetAllStatsInProgressIdKey)
                }
                editor.apply()

                onFinished?.invoke()

                AppVars.toastInfoFlag.value =
                    ToastInfo(
                        R.string.resetStatsSuccessfully,
                        duration =ToastDuration.Normal.duration,
                        color = ToastColor.Positive.color
                    )
            }
            AppVars.deletingAllGames = false
        }
    }

    override fun onComplete() {

    }

}
