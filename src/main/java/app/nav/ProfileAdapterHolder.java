/*
 * Plain holder that pairs a ProfileSettingsFragment with a RecyclerView in final fields, both
 * fixed at construction, for code that needs the two together.
 */
package app.nav;

import androidx.recyclerview.widget.RecyclerView;

import com.obvodor.dartsmind.ProfileSettingsFragment;

public final class ProfileAdapterHolder {
    public final ProfileSettingsFragment fragment;
    public final RecyclerView recyclerView;

    public ProfileAdapterHolder(ProfileSettingsFragment profileSettingsFragment, RecyclerView recyclerView) {
        this.fragment = profileSettingsFragment;
        this.recyclerView = recyclerView;
    }
}
