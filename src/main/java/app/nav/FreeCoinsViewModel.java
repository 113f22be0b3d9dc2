/*
 * Holds state for a free-coins screen: an input text LiveData that starts empty and a lazily
 * created processing-mask flag. The constructor calls the freeCoinsForNewPro cloud function in the
 * background only when getShowGetFreeCoins is true, then calls checkBlockPurchase in every case.
 */
package app.nav;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.leancloud.LCCloud;

import com.obvodor.dartsmind.appSupport.AppVars;
import com.obvodor.dartsmind.appSupport.UserRelatedFunctionsKt;
import com.obvodor.dartsmind.zlSupport.DVAbilityCode;
import com.obvodor.dartsmind.zlSupport.ZLDevice;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;

public final class FreeCoinsViewModel extends ViewModel {
    public final Lazy<MutableLiveData<Boolean>> processingMask;
    public final MutableLiveData<String> inputText;

    public FreeCoinsViewModel() {
        // The double cast only retypes the Lazy. Its LiveData is built on the first getValue,
        // which happens through getShowProcessingMask.
        @SuppressWarnings("unchecked")
        Lazy<MutableLiveData<Boolean>> lazy = (Lazy<MutableLiveData<Boolean>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(14));
        this.processingMask = lazy;
        this.inputText = new MutableLiveData<>("");
        if (getShowGetFreeCoins()) {
            LCCloud.callFunctionInBackground("freeCoinsForNewPro", MapsKt.emptyMap()).subscribe(new MultiPurposeObserver(this, 3));
        }
        UserRelatedFunctionsKt.checkBlockPurchase();
    }

    public static boolean isPurchaseAllowed() {
        // Purchase is allowed when the account is not permanent pro, or is permanent pro with an
        // OK ability code, and there is also no active subscription. For example, permanent pro
        // with an OK code and no subscription gives true.
        return (!AppVars.Companion.isPermanentPro() || ZLDevice.Companion.getDvAbilityCode() == DVAbilityCode.OK) && !AppVars.Companion.getHasActiveSub();
    }

    public final MutableLiveData<String> getInputLiveData() {
        MutableLiveData<String> mutableLiveData = this.inputText;
        return mutableLiveData;
    }

    public final boolean getShowGetFreeCoins() {
        if (AppVars.Companion.isProAccount()) {
            return false;
        }
        if (AppVars.Companion.isPermanentPro()) {
            return false;
        }
        // true ^ x equals !x. The option is therefore shown only to users who are neither pro nor
        // permanent pro and never subscribed.
        return true ^ AppVars.Companion.isSubscribeBefore();
    }

    public final MutableLiveData<Boolean> getShowProcessingMask() {
        return this.processingMask.getValue();
    }
}
