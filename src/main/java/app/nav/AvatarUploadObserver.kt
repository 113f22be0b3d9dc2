/*
 * Finishes an avatar change once the current user's record has been saved with the new
 * "avatarPhoto" file. On success it queues deletion of the previous file, stores the image bytes
 * on the device under the user's objectId, broadcasts the update and shows a positive toast. On
 * error it puts back the previous file, or removes the field when there was none, and shows a
 * failure toast. Every path removes the spinner from fragment.mainLayout.
 */
package app.nav

import androidx.core.os.bundleOf
import cn.leancloud.LCFile
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.obvodor.dartsmind.PhotoEditFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.AvatarManager
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AvatarUploadObserver(
    private val previousPhoto: LCFile?,
    private val fragment: PhotoEditFragment,
    private val imageData: ByteArray,
) : Observer<LCObject> {
    override fun onSubscribe(disposable: Disposable) {
    }

    override fun onNext(t: LCObject) {
        // The old file is deleted only when there was one and it had an objectId, which happens on
        // the user's first avatar.
        val oldPhotoId = previousPhoto?.objectId
        if (oldPhotoId != null)
        {
            zlPrint("oldPhotoId: $oldPhotoId")
            // The file is referenced by class "_File" and id without fetching it, and
            // deleteEventually queues the delete instead of waiting for it.
            LCObject.createWithoutData("_File", oldPhotoId).deleteEventually()
        }

        val objectId = LCUser.currentUser()?.objectId
        // With no current user, the local copy, broadcast and toast are skipped, but the spinner
        // is still removed and the picker flag is still set.
        if (objectId != null)
        {
            // 保存到手机
            AvatarManager.saveAvatar(imageData, objectId)
            // The broadcast carries the objectId as "playerId", the same key used to save the
            // avatar on the device.
            sendBroadcast(
                IntentActionName.AvatarImageDataUpdatedBroadcast, bundleOf(Pair("playerId", objectId))
            )
            AppVars.toastInfoFlag.value = ToastInfo(
                R.string.profilePhotoUpdatedSuccessfully, null, ToastDuration.Normal.duration,
                ToastColor.Positive.color
            )
        }

        removeSpinner(fragment.mainLayout)
        val photoPickerViewModel = fragment.viewModel
        // The screen closes once the new avatar is in place.
        photoPickerViewModel.pickerLazy.value!!.value = true
    }

    override fun onError(error: Throwable) {
        // Undoes the put made in AvatarFileSaveObserver, so the in-memory user again points at the
        // file it had before.
        if (previousPhoto != null)
        {
            LCUser.currentUser()?.put("avatarPhoto", previousPhoto)
        }
        else
        {
            LCUser.currentUser()?.remove("avatarPhoto")
        }

        AppVars.toastInfoFlag.value =
            ToastInfo(R.string.failedToUpdateYouProfilePhoto, null, ToastDuration.Short.duration)
        removeSpinner(fragment.mainLayout)
    }

    override fun onComplete() {
        // On a normal completion this runs after onNext's own removeSpinner call, so removeSpinner
        // can be called twice.
        removeSpinner(fragment.mainLayout)
    }
}
