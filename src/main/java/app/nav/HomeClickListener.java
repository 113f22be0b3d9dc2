/*
 * Click listener shared by several home-screen views, where the variant given at construction
 * selects which action runs. Every branch passes its action to the fragment's doIfPageActive
 * instead of running it directly, so a click takes effect only as that method permits.
 */
package app.nav;

import android.view.View;

import com.obvodor.dartsmind.HomeFragment;

public final class HomeClickListener implements View.OnClickListener {
    public final int variant;
    public final HomeFragment fragment;

    public HomeClickListener(HomeFragment homeFragment, int i) {
        this.variant = i;
        this.fragment = homeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Variants 0 to 6 map to HomeFragmentAction codes 6, 9, 8, 3, 5, 4 and 10, each bound to
        // the same fragment; for example, variant 1 passes code 9. Any other variant, including a
        // negative one, falls to the default branch.
        switch (this.variant) {
            case 0:
                HomeFragment homeFragment = this.fragment;
                homeFragment.doIfPageActive(new HomeFragmentAction(homeFragment, 6));
                return;
            case 1:
                HomeFragment homeFragment2 = this.fragment;
                homeFragment2.doIfPageActive(new HomeFragmentAction(homeFragment2, 9));
                return;
            case 2:
                HomeFragment homeFragment3 = this.fragment;
                homeFragment3.doIfPageActive(new HomeFragmentAction(homeFragment3, 8));
                return;
            case 3:
                HomeFragment homeFragment4 = this.fragment;
                homeFragment4.doIfPageActive(new HomeFragmentAction(homeFragment4, 3));
                return;
            case 4:
                HomeFragment homeFragment5 = this.fragment;
                homeFragment5.doIfPageActive(new HomeFragmentAction(homeFragment5, 5));
                return;
            case 5:
                HomeFragment homeFragment6 = this.fragment;
                homeFragment6.doIfPageActive(new HomeFragmentAction(homeFragment6, 4));
                return;
            case 6:
                HomeFragment homeFragment7 = this.fragment;
                homeFragment7.doIfPageActive(new HomeFragmentAction(homeFragment7, 10));
                return;
            default:
                // This branch passes a LazyViewModelInitializer rather than a HomeFragmentAction.
                this.fragment.doIfPageActive(new LazyViewModelInitializer(2));
                return;
        }
    }
}
