/*
 * Adapts a two-argument Kotlin callback for a PlayerSelectorView, placing the selector and an
 * IndicatorAvatar fixed at construction before the two callback arguments.
 */
package com.obvodor.dartsmind.views;

import kotlin.jvm.functions.Function2;

public final class PlayerSelectorInvoker implements Function2 {
    // Selects which selector callback this function forwards to.
    public final int variant;
    public final PlayerSelectorView selector;
    public final IndicatorAvatar avatar;

    @Override
    public final Object invoke(Object name, Object checked) {
        // The arguments are cast to String and Boolean, and any other types throw
        // ClassCastException; variants other than 0 take the replace path.
        switch (this.variant){
            case 0:
                return PlayerSelectorView.onAvatarSelected(this.selector, this.avatar, (String) name, (Boolean) checked);
            default:
                return PlayerSelectorView.onAvatarReplaced(this.selector, this.avatar, (String) name, (Boolean) checked);
        }
    }

    public PlayerSelectorInvoker(PlayerSelectorView playerSelectorView, IndicatorAvatar indicatorAvatar, int variant) {
        this.variant = variant;
        this.selector = playerSelectorView;
        this.avatar = indicatorAvatar;
    }
}
