/*
 * An RxJava observer whose behaviour is chosen by kind, with target holding the object that kind
 * acts on. Followee results schedule one TaggedActionRunner per followed user, 40 ms apart; an Int
 * count updates the home screen's online user count; a reset result broadcasts the player id and
 * ends loading on the reset-stats screen; and an Int coin amount is written to the free-coins
 * input text. Subscribe and complete events are ignored.
 */
package app.nav

import android.os.Bundle
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.obvodor.dartsmind.HomeFragment
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.views.TaggedActionRunner
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MultiPurposeObserver(
    val target: Any?,
    private val kind: Int
) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(response: Any) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            DELETED_ACCOUNT_FOLLOWEES -> {
                response as List<LCObject>
                // Entries whose followee field is missing or is not an LCUser are dropped.
                val users = response
                    .map { it.getLCObject<LCObject>("followee") as? LCUser }
                    .filterNotNull()
                if (users.isEmpty()) {
                    zlPrint("清理帐号数据：无好友列表，无需删除")
                    return
                }
                // Spread the per-user work 40 ms apart
                var delayTime = 0L
                // For three users the runners start at 0, 40 and 80 ms; each gets that user's
                // objectId, target cast to String, and kind 1.
                users.forEach { deletedUser ->
                    delay(delayTime, TaggedActionRunner(deletedUser.objectId, target as String, 1))
                    delayTime += 40L
                }
            }
            ONLINE_USER_COUNT -> {
                // A non-Int response is ignored and leaves the online-user count unchanged.
                val onlineUserCount = response as? Int ?: return
                (target as HomeFragment)
                    .viewModel
                    .onlineUserCount.value = onlineUserCount
                return
            }
            RESET_STATS_DONE -> {
                // A response that is not an LCObject throws here, before anything is broadcast.
                response as LCObject
                Bundle().let { bundle ->
                    val f = target as ResetStatsFragment
                    // The broadcast bundle carries only the player id, read from the fragment's
                    // view model.
                    bundle.putString("playerId", f.viewModel.playerId)
                    sendBroadcast(IntentActionName.ResetStatsDoneBroadcast, bundle)
                    // Loading is turned off only after the broadcast has been sent.
                    f.viewModel.isLoading.value = false
                }
            }
            FREE_COINS -> {
                // A non-Int response is ignored; the amount is shown after a leading space, so 50
                // becomes " 50".
                val coins = response as? Int ?: return
                (target as FreeCoinsViewModel).inputText.value =
                    " $coins"
            }

        }
    }

    /**
     * Only kind RESET_STATS_DONE reacts to errors; failures for the other kinds are dropped silently.
     */
    override fun onError(e: Throwable) {
        when(kind) {
            RESET_STATS_DONE -> {
                (target as ResetStatsFragment).viewModel.isLoading.value = false
            }
        }
    }

    override fun onComplete() {
    }

    private fun reserved1() {}
    private fun reserved2() {}
    private fun reserved3() {}
    private fun reserved4() {}

    companion object {
        /**
         * Values for kind; any other value makes both onNext and onError do nothing.
         */
        private const val DELETED_ACCOUNT_FOLLOWEES = 0
        private const val ONLINE_USER_COUNT = 1
        private const val RESET_STATS_DONE = 2
        private const val FREE_COINS = 3
    }

}
