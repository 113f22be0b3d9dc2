/*
 * Handles the user emitted by a password check before account deletion. A user means the password
 * matched: loading ends, the page is marked completed and AccountDeletionHelper deletes the
 * current account. An error ends loading and shows a toast chosen by its LCException code.
 */
package app.nav

import cn.leancloud.LCException
import cn.leancloud.LCUser
import com.obvodor.dartsmind.DeleteAccountFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 删除账号请求的观察者，根据结果更新界面状态或提示错误。
 */
class DeleteAccountLoginObserver(private val fragment : DeleteAccountFragment) : Observer<LCUser>
{
	override fun onSubscribe(disposable : Disposable)
	{
	}

	override fun onNext(user : LCUser)
	{
		onPasswordVerified()
	}

	override fun onError(error: Throwable)
	{
		fragment.viewModel.loading.value = false
		when ((error as LCException).code)
		{
		LCException.USERNAME_PASSWORD_MISMATCH ->
			/**
			 * 密码错误
			 */
{
	AppVars.toastInfoFlag.value = ToastInfo(R.string.passwordIncorrect)
}
		LCException.USER_DOESNOT_EXIST ->

			//用户不存在
			   {
			       AppVars.toastInfoFlag.value = ToastInfo(R.string.userDoesNotExist)

			   }
			/**
			* 输错次数太多，登陆请求被拒绝
			*/
		219 ->
			{
	// This toast stays up longer than the others.
	AppVars.toastInfoFlag.value = ToastInfo(R.string.incorrectPasswordTooManyTimes, null, ToastDuration.Long.duration)

			}
		else ->
			{
				// An error with no message shows no toast.
				if(error.message != null)
				{
					val info = ToastInfo(0)
					// The server's own message is shown as fixed text, since no string resource
					// matches it.
					info.fixedString = error.message!!
					AppVars.toastInfoFlag.value = info
				}
			}
		}
	}

	override fun onComplete()
	{
	}

	/**
	 * 删除成功后更新界面状态并执行后续处理
	 */
	private fun onPasswordVerified()
	{
		fragment.viewModel.loading.value = false
		fragment.viewModel.completed.value = true
		AccountDeletionHelper.deleteCurrentAccount()
	}
}
