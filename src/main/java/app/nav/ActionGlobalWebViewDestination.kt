/*
 * Navigation directions for the global web view action: actionId names the action, and arguments
 * packs the title, URL and cache flag into a Bundle under fixed keys.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

data class ActionGlobalWebViewDestination(val navTitle: String, val urlString: String, val useCache: Boolean): NavDirections {
    override val actionId: Int
        get() = R.id.action_global_webView_destination
    /**
     * Each read builds a new Bundle, so changing it does not alter later reads.
     */
    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("navTitle", this.navTitle)
            result.putString("urlString", this.urlString)
            result.putBoolean("useCache", this.useCache)
            return result
        }
}
