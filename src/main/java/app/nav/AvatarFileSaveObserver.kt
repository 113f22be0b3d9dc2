/*
 * Handles the result of saving a new avatar file and hands the user-profile update to
 * AvatarUploadObserver. On success it reads the user's current "avatarPhoto" file and sets that
 * field to the new file. It then saves the user in the background, passing the old file, the
 * fragment and the image bytes on for the next step. On error it posts a short failure toast and
 * removes the spinner from fragment.mainLayout.
 */
package app.nav

import cn.leancloud.LCFile
import cn.leancloud.LCUser
import com.obvodor.dartsmind.PhotoEditFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AvatarFileSaveObserver(
    private val fragment: PhotoEditFragment,
    private val imageData: ByteArray,
) : Observer<LCFile>
{
    override fun onSubscribe(disposable: Disposable)
    {
    }

    override fun onNext(file: LCFile)
    {
        zlPrint("新头像文件保存完成。objectId:${file.objectId}")
        // The old file is read before the put below replaces it, so AvatarUploadObserver can
        // delete it or restore it later.
        val oldPhotoFile = LCUser.currentUser()?.get("avatarPhoto") as LCFile?
        zlPrint("oldPhotoFile: $oldPhotoFile")
        LCUser.currentUser()?.put("avatarPhoto", file)
        LCUser.currentUser()?.saveInBackground()?.subscribe(
            AvatarUploadObserver(
                oldPhotoFile,
                fragment,
                imageData
            )
        )
    }

    override fun onError(throwable: Throwable)
    {

        AppVars.toastInfoFlag.value =
            ToastInfo(R.string.failedToUpdateYouProfilePhoto, null, ToastDuration.Short.duration)
        removeSpinner(fragment.mainLayout)
    }

    override fun onComplete()
    {

    }
}
