/*
 * Receives the server date after a successful re-login and chooses between resetting one game and
 * resetting all games. For one game, it records the date on the current LeanCloud user and saves
 * it, and ResetStatsSaveObserver continues from there. For all games, it marks the account as
 * resetting in shared preferences and starts deleting every game record.
 */
package app.nav

import androidx.core.content.edit
import cn.leancloud.LCUser
import cn.leancloud.types.LCDate
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.getServerResetDataKey
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.views.TaggedActionRunner
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ServerDateObserver(val fragment: ResetStatsFragment,val gameName: GameName?,val playerIndex: Int?) : Observer<LCDate> {
        override fun onSubscribe(d: Disposable) { 
        }

        override fun onError(e: Throwable) {  
            // Failing to get the server date ends the flow with the reset-failed toast.
            AppVars.toastInfoFlag.setValue(ToastInfo(R.string.resetStatsFailed, null, ToastDuration.Short.duration))
            fragment.viewModel.inProgress.value=false
        }

        override fun onComplete() {
        }

        override fun onNext(serverDate: LCDate) { 
            // The server date is used so that the reset timestamp does not depend on the device
            // clock.
            val accountId=LCUser.currentUser()?.objectId
            // With no logged-in user, the flow stops before anything is written.
            if(accountId==null){
                AppVars.toastInfoFlag.setValue(ToastInfo(R.string.resetStatsFailed, null, ToastDuration.Short.duration))
                fragment.viewModel.inProgress.value=false
                return
            }
            if(gameName!=null){
                //仅删除单个游戏数据
                val detailDataKey=getServerResetDataKey(gameName,playerIndex)
                LCUser.currentUser()?.put(detailDataKey,serverDate)
                LCUser.currentUser()?.saveInBackground()?.subscribe(
                ResetStatsSaveObserver(fragment,gameName,serverDate,playerIndex))
            }else{
                //重置全部游戏：先在本地记录进行中的账号，再删除所有游戏记录
                MyApp.sharedPref.edit(commit = false) {
                        // With commit = false, edit uses apply, so the write to disk is
                        // asynchronous, but the id is stored before deletion starts.
                        this.putString(AppVars.resetAllStatsInProgressIdKey,accountId)
                    }
                // This branch does not clear inProgress itself.
                AccountDeletionHelper.deleteAllGameRecords(false, TaggedActionRunner(serverDate,fragment,6))
            }
        }
    }
