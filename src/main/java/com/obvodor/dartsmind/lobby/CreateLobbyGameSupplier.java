/*
 * Builds parts of the lobby game creation page on demand. Each instance holds the page and a kind,
 * and invoke calls the page's static init method for that kind and returns its result unchanged.
 * One class thereby stands in for ten separate no-argument factories.
 */
package com.obvodor.dartsmind.lobby;

import kotlin.jvm.functions.Function0;

public final class CreateLobbyGameSupplier implements Function0 {
    public final CreateLobbyGamePage page;
    public final int kind;

    public CreateLobbyGameSupplier(CreateLobbyGamePage createLobbyGamePage, int kind) {
        this.kind = kind;
        this.page = createLobbyGamePage;
    }

    @Override
    public final Object invoke() {
        CreateLobbyGamePage createLobbyGamePage = this.page;
        // Kinds 0 to 8 each pick one view or control. Kind 9 and any other value return the
        // dismiss action, so an out-of-range kind yields that result rather than an error.
        switch (this.kind) {
            case 0:
                return CreateLobbyGamePage.initRootView(createLobbyGamePage);
            case 1:
                return CreateLobbyGamePage.initTitleView(createLobbyGamePage);
            case 2:
                return CreateLobbyGamePage.initCloseButton(createLobbyGamePage);
            case 3:
                return CreateLobbyGamePage.initGameTypeView(createLobbyGamePage);
            case 4:
                return CreateLobbyGamePage.initSettingView(createLobbyGamePage);
            case 5:
                return CreateLobbyGamePage.initPlayerCountView(createLobbyGamePage);
            case 6:
                return CreateLobbyGamePage.initVisibilityView(createLobbyGamePage);
            case 7:
                return CreateLobbyGamePage.initCreateButton(createLobbyGamePage);
            case 8:
                return CreateLobbyGamePage.initLoadingView(createLobbyGamePage);
            default:
                return CreateLobbyGamePage.initDismissAction(createLobbyGamePage);
        }
    }
}
