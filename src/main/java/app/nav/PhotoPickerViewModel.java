package app.nav;

import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.appSupport.AppVars;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PhotoPickerViewModel extends ViewModel {
    public final Lazy pickerLazy = LazyKt.lazy(new LazyViewModelInitializer(9));

    @Override
    public final void onCleared() {
        super.onCleared();
        // Clears the app-wide picked photo when this view model is destroyed.
        AppVars.Companion.setPickedPhoto(null);
    }
}
