/*
 * Acts as one lazy initializer whose invoke result depends on the index given at construction.
 * Most indexes create a fresh MutableLiveData, while 2, 6, 7 and 8 act on app-wide state instead
 * and return Unit. When it is wrapped by LazyKt.lazy, as MainViewModel does with indexes 0 and 1,
 * invoke runs once on first access, so each Lazy yields a single value.
 */
package app.nav;

import androidx.lifecycle.MutableLiveData;

import com.obvodor.dartsmind.MainActivity;
import com.obvodor.dartsmind.appSupport.AppVars;
import com.obvodor.dartsmind.appSupport.MyApp;
import com.obvodor.dartsmind.zlSupport.LanguageUpdatingStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LazyViewModelInitializer implements Function0<Object> {

    public final int index;

    public LazyViewModelInitializer(int index){
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index){
            case 0:
                return new MutableLiveData<>();

            case 1:
                return new MutableLiveData<>();

            case 2: {
                // The drawer is opened only when getMainActivity returns an activity; otherwise
                // this case just returns Unit.
                MainActivity main = MyApp.Companion.getMainActivity();

                if(main!=null) {
                    main.openDrawer(true);
                }
                return Unit.INSTANCE;
            }
            case 3:
                // Unlike the other LiveData cases, this one starts out holding 0 instead of having
                // no value.
                return new MutableLiveData<>(0);

            case 4:
                return new MutableLiveData<>();

            case 5:
                return new MutableLiveData<>();

            case 6: {
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                return Unit.INSTANCE;
            }

            case 7: {
                AppVars.Companion.getLanguageUpdatingStatusFlag().setValue(LanguageUpdatingStatus.RecreateActivity);
                return Unit.INSTANCE;
            }

            case 8: {
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                return Unit.INSTANCE;
            }

            case 9:
                return new MutableLiveData();

            case 10:
                return new MutableLiveData();

            case 11:
                return new MutableLiveData<>();

            case 12:
                return new MutableLiveData<>();

            case 13:
                return new MutableLiveData<>();

            case 14:
                return new MutableLiveData<>();

            // Indexes 15 and above (and negative ones) are not used by any caller; they give Unit.
            default:
                return Unit.INSTANCE;

        }
    }
}
