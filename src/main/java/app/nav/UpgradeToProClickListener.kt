/*
 * Routes clicks on the upgrade screen by an integer kind that is fixed when the listener is built.
 * Kind 0 and any unlisted kind open the check-inference destination. Kinds 1 and 2 show the same
 * device-not-compatible alert. Kind 3 requires a signed-in user and refreshes that user while a
 * processing mask is shown. Kinds 4 to 6 pass UpgradeToProClickAction kinds 0, 1 and 3 to
 * doIfPageActive. The branches that act directly return early when fragment.isPageActive is false.
 */
package app.nav

import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.UpgradeToProFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.refreshLCUser
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class UpgradeToProClickListener(
    private val fragment: UpgradeToProFragment,
    private val kind: Int
) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        when(kind) {
            0 -> {
                if (!fragment.isPageActive) return

                val action = ActionOnlyNavDirections(R.id.action_global_checkInference)
                fragment.findNavController().navigate(action)
            }
            1 -> {
                if (!fragment.isPageActive) return

                fragment.stopPageShortly()
                // 显示提示信息，说明与手机硬件不兼容
                val params = listOf(fragment.getString(R.string.dvNotCompatibleWithTheDevice) + "\n\n" + fragment.getString(
                        R.string.cannotUseDartsVisionDescription
                    ), "", "0")

                AppVars.globalUIFlagInfo.value =
                    UIFlagInfo(UIFlag.SimpleAlertDialog, stringArrayToString(params, "|"))
            }
            2 -> {
                if (!fragment.isPageActive) return

                fragment.stopPageShortly()
                // 显示提示信息，说明与手机硬件不兼容
                val params = listOf(
                    fragment.getString(R.string.dvNotCompatibleWithTheDevice) + "\n\n" + fragment.getString(R.string.cannotUseDartsVisionDescription), "",
                    "0"
                )

                AppVars.globalUIFlagInfo.value =
                    UIFlagInfo(UIFlag.SimpleAlertDialog, stringArrayToString(params, "|"))
            }
            3 -> {
                if (!fragment.isPageActive) return

                fragment.stopPageShortly()
                // Without a signed-in user, the account dialog is raised and no refresh starts.
                if (LCUser.currentUser() == null)
                {
                    // 设置界面需要显示应用账号注册登录界面
                    AppVars.globalUIFlagInfo.value =
                        UIFlagInfo(UIFlag.NeedAccountDialog)
                }
                else
                {
                    // 显示滚动加载图标
                    fragment.viewModel.showProcessingMask.value = true
                    // The refresh receives two handlers built on this fragment:
                    // UpgradeToProClickAction kind 2 and UpgradeToProCallback kind 0.
                    refreshLCUser(
                        UpgradeToProClickAction(
                            fragment,
                            2
                        ),
                        UpgradeToProCallback(fragment, 0)
                    )
                }
            }

            // These kinds skip the isPageActive check here and leave that decision to
            // doIfPageActive.
            4 -> fragment.doIfPageActive(UpgradeToProClickAction(fragment, 0))
            5 -> fragment.doIfPageActive(UpgradeToProClickAction(fragment, 1))
            6 -> fragment.doIfPageActive(UpgradeToProClickAction(fragment, 3))
            else -> {
                if (!fragment.isPageActive) return

                val action = ActionOnlyNavDirections(R.id.action_global_checkInference)
                fragment.findNavController().navigate(action)
            }
        }
    }
}
