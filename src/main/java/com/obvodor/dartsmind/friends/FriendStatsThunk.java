/*
 * Packs one of two deferred zero-argument calls: attaching a stats view to a friend mini stats
 * page, or reporting an item click at a position to the search fragment. Each constructor fixes
 * both the selector and the types of receiver and argument, so invoke only has to cast them back.
 */
package com.obvodor.dartsmind.friends;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class FriendStatsThunk implements Function0 {

    public final int classId;
    public final int position;
    public final Object receiver;
    /**
     * Holds an ArrayList for selector 0 and a String for selector 1, both of which are
     * Serializable.
     */
    public final Serializable argument;

    public FriendStatsThunk(int position, FriendMiniStatsPage friendMiniStatsPage, ArrayList arrayList) {
        this.classId = 0;
        this.position = position;
        this.receiver = friendMiniStatsPage;
        this.argument = arrayList;
    }

    @Override
    public final Object invoke() {
        // Case 0 is set only by the first constructor and the default only by the second, so each
        // cast below matches the object stored for it.
        switch (this.classId) {
            case 0:
                FriendMiniStatsPage friendMiniStatsPage = (FriendMiniStatsPage) this.receiver;
                ArrayList arrayList = (ArrayList) this.argument;
                return FriendMiniStatsPage.attachStatsView(this.position, friendMiniStatsPage, arrayList);
            default:
                SearchUserFragment searchUserFragment = (SearchUserFragment) this.receiver;
                String str = (String) this.argument;
                return SearchUserFragment$createAdapter$1.onItemClicked(searchUserFragment, this.position, str);
        }
    }

    /**
     * Selector 1: a search-result click at the given position that carries the given string.
     */
    public FriendStatsThunk(SearchUserFragment searchUserFragment, int position, String str) {
        this.classId = 1;
        this.receiver = searchUserFragment;
        this.position = position;
        this.argument = str;
    }
}
