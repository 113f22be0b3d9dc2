/*
 * Adapts four search-user fragment handlers to a Kotlin one-argument function, casting the
 * incoming value to the type the selected handler takes.
 */
package com.obvodor.dartsmind.friends;

import com.obvodor.dartsmind.appSupport.QueryStatus;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SearchUserCallback implements Function1 {

    public final int classId;
    public final SearchUserFragment fragment;

    public SearchUserCallback(SearchUserFragment searchUserFragment, int classId) {
        this.classId = classId;
        this.fragment = searchUserFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        int classId = this.classId;
        SearchUserFragment searchUserFragment = this.fragment;
        // Both case 1 and the default take a List, so a wrong selector between them fails later in
        // the handler rather than at the cast. Case 2 takes the search keyword as a String.
        switch (classId) {
            case 0:
                return SearchUserFragment.onQueryStatusChanged(searchUserFragment, (QueryStatus) obj);
            case 1:
                return SearchUserFragment.onActionStatusChanged(searchUserFragment, (List) obj);
            case 2:
                return SearchUserFragment.onKeywordChanged(searchUserFragment, (String) obj);
            default:
                return SearchUserFragment.onPlayerInfoChanged(searchUserFragment, (List) obj);
        }
    }
}
