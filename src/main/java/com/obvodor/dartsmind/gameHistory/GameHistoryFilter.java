/*
 * A predicate over LCObject records that answers true when the record matches the captured list.
 * The selector decides whether to match by the whole record or by its object id.
 */
package com.obvodor.dartsmind.gameHistory;

import cn.leancloud.LCObject;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class GameHistoryFilter implements Function1 {

    public final int classId;
    public final List list;

    public GameHistoryFilter(List list, int classId) {
        this.classId = classId;
        this.list = list;
    }

    @Override
    public final Object invoke(Object obj) {
        int classId = this.classId;
        List list = this.list;
        // The cast happens before the switch, so any input that is not an LCObject throws
        // ClassCastException whatever the selector.
        LCObject record = (LCObject) obj;
        boolean matches;
        switch (classId) {
            case 0:
                matches = GameHistoryListFragment.containsRecord(list, record);
                break;
            default:
                matches = GameHistoryListFragment.containsObjectId(list, record);
                break;
        }
        // The result is boxed because the Kotlin function interface returns Object.
        return Boolean.valueOf(matches);
    }
}
