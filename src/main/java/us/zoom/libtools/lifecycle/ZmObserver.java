/*
 * Base for the wrappers that ZmMutableLiveData registers, keeping the caller's observer in
 * delegate so the delegate sets can be keyed by it.
 */
package us.zoom.libtools.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

public abstract class ZmObserver<T> implements Observer<T> {
    @NonNull
    protected final Observer<? super T> delegate;

    public ZmObserver(@NonNull Observer<? super T> delegate) {
        this.delegate = delegate;
    }

}
