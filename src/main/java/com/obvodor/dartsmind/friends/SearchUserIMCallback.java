/*
 * Wraps one of two one-argument callbacks: a dialog result for a search-list item, or a failed IM
 * resend. The constructor chosen fixes the selector and the receiver type.
 */
package com.obvodor.dartsmind.friends;

import com.obvodor.dartsmind.onlineGame.IMManager;
import com.obvodor.dartsmind.onlineGame.ZLSendIMError;

import kotlin.jvm.functions.Function1;

public final class SearchUserIMCallback implements Function1 {

    public final int classId;
    /**
     * For selector 0 this is the item index in the search list. For selector 1 it is passed as the
     * first argument to onResendFailed.
     */
    public final int index;
    public final Object receiver;

    public SearchUserIMCallback(SearchUserFragment searchUserFragment, int index) {
        this.classId = 0;
        this.receiver = searchUserFragment;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 0 expects a boxed Integer dialog result. The default expects a ZLSendIMError.
        switch (this.classId) {
            case 0:
                return SearchUserFragment$createAdapter$1.onItemDialogResult((SearchUserFragment) this.receiver, this.index, (Integer) obj);
            default:
                IMManager manager = (IMManager) this.receiver;
                ZLSendIMError error = (ZLSendIMError) obj;
                return IMManager.onResendFailed(this.index, manager, error);
        }
    }

    /**
     * Selector 1: binds the IM manager and index for a resend failure.
     */
    public SearchUserIMCallback(IMManager manager, int index) {
        this.classId = 1;
        this.index = index;
        this.receiver = manager;
    }
}
