/*
 * Completes a single-game stats reset once the user object holding the new reset date has been
 * saved. On success, it shows a success toast, applies the reset date through
 * ResetStatsFragment.updateResetDate and broadcasts ResetStatsDoneBroadcast with the game name and
 * player id. On error, it only clears inProgress, and no toast is shown.
 */
package app.nav

import android.os.Bundle
import cn.leancloud.LCObject
import cn.leancloud.types.LCDate
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ResetStatsSaveObserver(val fragment: ResetStatsFragment,val gameName: GameName?,val serverDate: LCDate,val playerIndex: Int?) : Observer<LCObject> { 
    override fun onSubscribe(d: Disposable) { 
    }

    override fun onError(e: Throwable) {  
        // A failed save leaves the earlier step's reset date unsaved and only ends the busy state.
        fragment.viewModel.inProgress.value=false
    }

    override fun onComplete() { 
    }

    override fun onNext(t: LCObject) { 
        AppVars.toastInfoFlag.setValue(ToastInfo(R.string.resetStatsSuccessfully, null, ToastDuration.Normal.duration, ToastColor.Positive.color))
        // The user's legs before the server date are deleted before the broadcast, so it matches
        // the value just saved to the user.
        ResetStatsFragment.updateResetDate(fragment, gameName, serverDate,playerIndex)
        val arg = Bundle()
        // The shown caller creates this observer only when gameName is non-null; a null here would
        // throw NullPointerException.
        arg.putString("gameName", gameName!!.value)
        arg.putString("playerId", fragment.viewModel.playerId)
        sendBroadcast(IntentActionName.ResetStatsDoneBroadcast,arg)
        // inProgress is cleared last, after the broadcast has been sent.
        fragment.viewModel.inProgress.value=false
    }
}
