/*
 * Plain holder that keeps a LocalPlayersFragment reference in a final field for callers to read.
 */
package app.nav;

import com.obvodor.dartsmind.LocalPlayersFragment;

public final class LocalPlayersHolder {
    public final LocalPlayersFragment fragment;

    public LocalPlayersHolder(LocalPlayersFragment localPlayersFragment) {
        this.fragment = localPlayersFragment;
    }
}
