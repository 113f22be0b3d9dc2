package app.nav;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.appSupport.AppVars;
import com.obvodor.dartsmind.appSupport.MyApp;
import com.obvodor.dartsmind.zlSupport.ZLHelperFunctionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PhotoPickerViewModel extends ViewModel {
    @SuppressWarnings("unchecked")
    public final Lazy<MutableLiveData<Boolean>> pickerLazy = (Lazy<MutableLiveData<Boolean>>) (Lazy<?>) LazyKt.lazy(new LazyViewModelInitializer(9));

    // the photo picked again on the edit screen, decoded and shrunk for display
    public final MutableLiveData<Bitmap> pickedBitmap = new MutableLiveData<>();

    // true once the edit screen should close
    public MutableLiveData<Boolean> getDismissFlag() {
        return pickerLazy.getValue();
    }

    /**
     * Decodes the picked image and posts it to pickedBitmap; an image that cannot be read posts
     * nothing, so the current photo stays.
     */
    public void postImage(Uri uri) {
        if (uri == null) return;
        Bitmap bitmap = ZLHelperFunctionsKt.loadOptimizedBitmap(MyApp.Companion.getAppContext(), uri);
        if (bitmap != null) {
            pickedBitmap.postValue(bitmap);
        }
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        // Clears the app-wide picked photo when this view model is destroyed.
        AppVars.Companion.setPickedPhoto(null);
    }
}
