/*
 * Observes a password re-login that starts a stats reset. On success, it asks the LeanCloud server
 * for its date and hands the same fragment, game and player index to ServerDateObserver. On
 * failure, it shows an error toast and clears the fragment's inProgress flag.
 */
package app.nav

import cn.leancloud.LCException
import cn.leancloud.LCUser
import cn.leancloud.core.LeanCloud
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PasswordLoginObserver(val fragment: ResetStatsFragment,val gameName: GameName?,val playerIndex: Int?) : Observer<LCUser> { 
    override fun onSubscribe(d: Disposable) {     
    }

    override fun onError(e: Throwable) { 
        // When the error is an LCException, its code picks the message.
        val errorCode=(e as? LCException)?.code
        // A throwable that is not an LCException yields a null code and gets the generic
        // reset-failed message.
        when(errorCode){
            LCException.USERNAME_PASSWORD_MISMATCH -> AppVars.toastInfoFlag.setValue(ToastInfo(R.string.passwordIncorrect, null, ToastDuration.Short.duration))//密码不正确
            LCException.USER_DOESNOT_EXIST -> AppVars.toastInfoFlag.setValue(ToastInfo(R.string.userDoesNotExist, null, ToastDuration.Short.duration))//用户不存在           
            else-> AppVars.toastInfoFlag.setValue(ToastInfo(R.string.resetStatsFailed, null, ToastDuration.Short.duration))
        }
        // Only the error path clears inProgress here; after a successful login the flag stays set
        // for the later observers.
        fragment.viewModel.inProgress.value=false
    }

    override fun onComplete() {   
    }

    /**
     * onSubscribe and onComplete are empty, so onNext and onError do all the work.
     */
    override fun onNext(u: LCUser) {
        zlPrint("以给定的密码登录成功")
        //得到服务器时间
        LeanCloud.getServerDateInBackground().subscribe(ServerDateObserver(fragment,gameName,playerIndex))
    }
}
