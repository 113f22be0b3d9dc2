/*
 * Resolves a ViewModelStoreOwner from a source whose expected type depends on kind. Fragment kinds
 * return the source itself, while supplier kinds invoke a nested FragmentSupplier, so a chain of
 * suppliers unwinds by recursion until one ends at a fragment. Each cast is a hard cast, so a
 * source that does not match its kind throws ClassCastException.
 */
package app.nav

import androidx.lifecycle.ViewModelStoreOwner
import com.obvodor.dartsmind.CheckoutGuideFragment
import com.obvodor.dartsmind.DartsRulesFragment
import com.obvodor.dartsmind.DeleteAccountFragment
import com.obvodor.dartsmind.HomeFragment
import com.obvodor.dartsmind.LanguageFragment
import com.obvodor.dartsmind.LocalPlayersFragment
import com.obvodor.dartsmind.PhotoEditFragment
import com.obvodor.dartsmind.ProfileSettingsFragment
import com.obvodor.dartsmind.PureTextFragment
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.RulesListFragment
import com.obvodor.dartsmind.SelectGameFragment
import com.obvodor.dartsmind.SelectPlayerFragment
import com.obvodor.dartsmind.UpgradeToProFragment
import com.obvodor.dartsmind.WebViewFragment

// 偶数kind直接返回fragment本身，奇数kind委托给另一个FragmentSupplier
class FragmentSupplier(val source: Any, val kind: Int) : () -> ViewModelStoreOwner {
    /**
     * Nothing is cached, so a chained supplier is evaluated again on every call.
     */
    override fun invoke(): ViewModelStoreOwner { 
        // Example: kind 6 with a HomeFragment source returns that fragment, and kind 7 whose
        // source is that kind-6 supplier returns the same HomeFragment.
        when(kind){
            0 -> {return (source as CheckoutGuideFragment) }
            // The odd case returns whatever the inner supplier yields, whatever that supplier's
            // own kind is.
            1 -> {return (source as FragmentSupplier)() }
            2 -> {return (source as DartsRulesFragment) }
            3 -> {return (source as FragmentSupplier)() }
            4 -> {return (source as DeleteAccountFragment) }
            5 -> {return (source as FragmentSupplier)() }
            6 -> {return (source as HomeFragment) }
            7 -> {return (source as FragmentSupplier)() }
            8 -> {return (source as LanguageFragment) }
            9 -> {return (source as FragmentSupplier)() }
            10 -> {return (source as LocalPlayersFragment) }
            11 -> {return (source as FragmentSupplier)() }
            12 -> {return (source as PhotoEditFragment) }
            13 -> {return (source as FragmentSupplier)() }
            14 -> {return (source as ProfileSettingsFragment) }
            15 -> {return (source as FragmentSupplier)() }
            16 -> {return (source as PureTextFragment) }
            17 -> {return (source as FragmentSupplier)() }
            18 -> {return (source as ResetStatsFragment) }
            19 -> {return (source as FragmentSupplier)() }
            20 -> {return (source as RulesListFragment) }
            21 -> {return (source as FragmentSupplier)() }
            22 -> {return (source as SelectGameFragment) }
            23 -> {return (source as FragmentSupplier)() }
            24 -> {return (source as SelectPlayerFragment) }
            25 -> {return (source as FragmentSupplier)() }
            26 -> {return (source as UpgradeToProFragment) }
            27 -> {return (source as FragmentSupplier)() }
            // Kind 28 is the highest fragment kind; any kind above it or below zero takes the else
            // branch and must hold a supplier.
            28 -> {return (source as WebViewFragment) }
            else -> {return (source as FragmentSupplier)() }
        }
    }
}
