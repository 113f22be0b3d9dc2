/*
 * Selector 0 turns the visible part of the photo view into an avatar. It maps the drawable bounds
 * through the image matrix to find the on-screen rectangle, converts the view area back to image
 * pixels, crops, scales down to at most 240 px on the long side, and compresses to JPEG. The
 * player type of PhotoEditFragment.lastImagePath then decides the next step: a SelfUser image is
 * uploaded as an LCFile, and a SelfLocal image is kept in memory and stored as Base64 in shared
 * preferences. Any other selector opens the system image picker.
 */
package app.nav

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import cn.leancloud.LCFile
import cn.leancloud.LCUser
import com.obvodor.dartsmind.PhotoEditFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.isIntentAvailable
import java.io.ByteArrayOutputStream
import java.util.Base64
import kotlin.math.max
import kotlin.math.min

/**
 * Click handlers of [PhotoEditFragment]: [selector] 0 saves the visible crop of the photo
 * as avatar, any other value opens the image picker.
 */
class PhotoEditClickListener(val photoFragment: PhotoEditFragment, val selector: Int)
: View.OnClickListener {

    override fun onClick(value: View) {
        when (selector) {
            0 -> {
                val drawable: Drawable? = photoFragment.photo.drawable
                // Both branches require a signed-in user, even for local players. Otherwise a
                // failure toast is shown and the screen is dismissed.
                if (drawable != null && LCUser.currentUser() != null) {
                    val baseImage = drawable.toBitmap()
                    val maxIntrinsicSize = max(drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
                    // displayed rect of the drawable, used to map the visible area back to image pixels
                    val targetRect = RectF()
                    drawable.bounds?.let { photoFragment.photo.imageMatrix.mapRect(targetRect, RectF(it)) }
                    // This gives screen pixels per image pixel. For example, a 2000x1500 image
                    // shown at 1200x900 gives 0.6.
                    val scaleFactor = max(targetRect.width(), targetRect.height()) / maxIntrinsicSize
                    // A negative left edge means the image extends past the view's left side. With
                    // left -300 and scale 0.6, the crop starts 500 image pixels in, and a positive
                    // edge clamps to 0.
                    val xOffset = max((-targetRect.left / scaleFactor).toInt(), 0)
                    val yOffset = max((-targetRect.top / scaleFactor).toInt(), 0)
                    // The view size is converted to image pixels and capped at the intrinsic size.
                    // For example, a 900 px wide view at 0.6 covers 1500 px.
                    val width = min((photoFragment.photo.width / scaleFactor).toInt(), drawable.intrinsicWidth)
                    val height = min((photoFragment.photo.height / scaleFactor).toInt(), drawable.intrinsicHeight)
                    // If the computed crop would run past the bitmap, the whole image is used
                    // uncropped instead.
                    val croppedImage = if (xOffset + width <= baseImage.width && yOffset + height <= baseImage.height) Bitmap.createBitmap(baseImage, xOffset, yOffset, width, height) else drawable.toBitmap()
                    val resolution = 240f
                    // For example, a 1500x1500 crop gives 6.25 and becomes 240x240. Images of 240
                    // px or less are kept as they are.
                    val scaleFactorForShrinking = max(croppedImage.width, croppedImage.height) / resolution
                    var finalImage: Bitmap = croppedImage
                    if (scaleFactorForShrinking > 1) finalImage = Bitmap.createScaledBitmap(croppedImage, (croppedImage.width / scaleFactorForShrinking).toInt(), (croppedImage.height / scaleFactorForShrinking).toInt(), true)
                    val stream = ByteArrayOutputStream()
                    finalImage.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                    val contentByteArray = stream.toByteArray()
                    // lastImagePath is used as the player id here.
                    val playerType = getPlayerTypeById(PhotoEditFragment.lastImagePath)
                    if (playerType == PlayerType.SelfUser) {
                        photoFragment.mainLayout.showSpinner(photoFragment.getString(R.string.uploadingImage))
                        val avatar = LCFile("avatar.jpg", contentByteArray)
                        // The upload result is handled by AvatarFileSaveObserver, which gets the
                        // fragment and the same JPEG bytes. This branch does not dismiss the
                        // screen itself.
                        avatar.saveInBackground().subscribe(AvatarFileSaveObserver(photoFragment, contentByteArray))
                    } else if (playerType == PlayerType.SelfLocal) {
                        // The bitmap is kept in memory under the player id, alongside the Base64
                        // text saved below.
                        AppVars.localPlayerCustomAvatarImage[PhotoEditFragment.lastImagePath] = finalImage
                        val customAvatarBase64String = Base64.getEncoder().encodeToString(contentByteArray)
                        // For example, "localPlayer_2" gives 2.
                        val localPlayerIdNumber = (PhotoEditFragment.lastImagePath.substringAfter("localPlayer_").toInt())
                        val localPlayerPref: SharedPreferences = MyApp.appContext.getSharedPreferences("lp${localPlayerIdNumber}}", Context.MODE_PRIVATE)
                        val editor: SharedPreferences.Editor = localPlayerPref.edit()
                        editor.putString("avatar", customAvatarBase64String)
                        editor.apply()
                        // For any player type other than SelfUser or SelfLocal, nothing is saved
                        // and the screen is not dismissed.
                        photoFragment.viewModel.dismissFlag.value = true
                    }
                } else {
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToUpdateYouProfilePhoto, null, ToastDuration.Short.duration)
                    photoFragment.viewModel.dismissFlag.value = true
                }
            }
            else -> {
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
                )
                // The picker is launched only if some app can handle the intent; otherwise the
                // click does nothing.
                if (intent.isIntentAvailable()) {
                    photoFragment.pickImageLauncher.launch(intent)
                }
            }
        }
    }
}
