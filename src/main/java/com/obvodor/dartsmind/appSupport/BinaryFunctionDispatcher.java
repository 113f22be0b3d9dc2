/*
 * One Function2 class stands in for many two-argument callbacks: avatar download results, menu and
 * segment selections, preference results, and two coroutine context calls. The mode chosen at
 * construction selects the static method. Both arguments are cast to that method's parameter
 * types, and its return value is returned as is.
 */
package com.obvodor.dartsmind.appSupport;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.obvodor.dartsmind.views.FriendsGradAdapter;
import com.obvodor.dartsmind.views.FriendsSelectorView;
import com.obvodor.dartsmind.views.IndicatorAvatar;
import com.obvodor.dartsmind.views.PlayerSelectorView;
import com.obvodor.dartsmind.views.PreferenceView;
import com.obvodor.dartsmind.zlSupport.ZLPopMenu;
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl;

import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class BinaryFunctionDispatcher implements Function2 {
    /**
     * 0 selects onAvatarDownloaded (String, Bitmap), 1 to 6 avatar callbacks taking (String,
     * Boolean), 7 a (Integer, Bundle) preference result, 8 and 9 ZLPopMenu (Integer, String), 10
     * ZLSegmentedControl (Integer, Integer), 11 CombinedContext.a, and anything else
     * CoroutineContext.DefaultImpls.a.
     */
    public final int mode;
    
    public BinaryFunctionDispatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Arguments are cast before the call, so, for example, mode 10 given a String as its first
        // argument throws ClassCastException.
        switch (this.mode) {
            default: {
                return CoroutineContext.DefaultImpls.a((CoroutineContext) object, (CoroutineContext.Element) object2);
            }
            case 11: {
                return CombinedContext.a((String)object, (CoroutineContext.Element)object2);
            }
            case 10: {
                return ZLSegmentedControl.onSegmentChanged((Integer) object, (Integer) object2);
            }
            case 9: {
                return ZLPopMenu.onSubItemSelected((Integer) object, (String) object2);
            }
            case 8: {
                return ZLPopMenu.onItemSelected((Integer) object, (String) object2);
            }
            case 7: {
                return PreferenceView.onPreferenceResult((Integer)object, (Bundle) object2);
            }
            case 6: {
                return PlayerSelectorView.onAvatarUpdated((String)object, (Boolean) object2);
            }
            case 5: {
                return PlayerSelectorView.onAvatarLoaded((String)object, (Boolean) object2);
            }
            case 4: {
                return IndicatorAvatar.onAvatarUpdated((String)object, (Boolean) object2);
            }
            case 3: {
                return IndicatorAvatar.onAvatarLoaded((String) object, (Boolean) object2);
            }
            case 2: {
                return FriendsSelectorView.onAvatarLoaded((String)object, (Boolean) object2);
            }
            case 1: {
                return FriendsGradAdapter.onAvatarLoaded((String)object, (Boolean) object2);
            }
            case 0: 
        }
        return DownloadUserAvatarKt.onAvatarDownloaded((String)object, (Bitmap) object2);
    }
}
