/*
 * Wraps a single RulesListFragment reference in an immutable field.
 */
package app.nav;

import com.obvodor.dartsmind.RulesListFragment;

public final class RulesListFragmentHolder {

    public final RulesListFragment fragment;

    public RulesListFragmentHolder(RulesListFragment fragment){
        this.fragment = fragment;
    }
}
