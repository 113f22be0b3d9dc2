/*
 * Handles two activity events: the result of an image-picking activity and changes to window
 * insets. An accepted image is size-checked, decoded into AppVars.pickedPhoto and opened in the
 * photo editor. The system-bar insets are stored per orientation in ZLDevice, and then the drawer
 * and the preference view are laid out again.
 */
package app.nav

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.loadOptimizedBitmap

class MainActivityCallbacks(val activity: MainActivity) :
    ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {

    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val intent: Intent? = result.data
            intent?.data?.let { returnUri ->
                MyApp.appContext.contentResolver.openAssetFileDescriptor(returnUri, "r")
                    ?.use {
                        // 图片大小换算为MB
                        val sizeInMb = it.length.toFloat() / 1048576f
                        // Anything under 0.01 MB, about 10 KB, is rejected. That includes an
                        // unknown length, which AssetFileDescriptor reports as -1.
                        if (sizeInMb < 0.01) {
                            AppVars.toastInfoFlag.value=ToastInfo(R.string.selectedImageIsTooSmall)
                            // This returns from onActivityResult itself, since let and use are
                            // inline, and use still closes the descriptor.
                            return
                        } else if (sizeInMb >= 20.0f) {
                            AppVars.toastInfoFlag.value=ToastInfo(R.string.selectedImageIsTooLarge)
                            return
                        } else {
                            // Only sizes from 0.01 MB up to but not including 20 MB reach
                            // decoding.
                            AppVars.pickedPhoto = loadOptimizedBitmap(activity, returnUri)
                            // If decoding returns null, no navigation takes place.
                            if (AppVars.pickedPhoto !== null) {
                                activity.navHostFragment
                                    ?.findNavController()
                                    ?.navigate(ActionOnlyNavDirections(R.id.action_global_photoEdit))
                            }
                        }
                    }
            }
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val winInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        zlPrint("window insets updated in activity: $winInsets")
        // Any orientation other than portrait, including undefined, writes the landscape slot.
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) ZLDevice.winInsetsP = winInsets
        else ZLDevice.winInsetsH = winInsets

        // The drawer is resized only after ZLDevice holds the new insets.
        activity.updateDrawerWidth()

        //偏好设置里界限更新
        activity.preferenceView.updateTopBottomInset()
        // The insets are returned unchanged rather than consumed, so child views still receive
        // them.
        return insets
    }
}
