/*
 * Wraps MutableLiveData so observers added through newobserve or newobserveForever skip the value
 * already held when they registered, unless a one-shot pendingDispatch permit lets one delivery
 * through. Each delegate goes into inactiveObservers when it registers. setValue empties that set
 * and arms the permit, so from then on every wrapper forwards values. clearChache makes the next
 * wrapper callback drop its value. With PiP caching on, lifecycle-bound wrappers park their
 * delegates in pendingObservers during picture-in-picture, and onPictureInPictureModeChanged sends
 * the current value again on exit.
 */
package us.zoom.libtools.lifecycle;

import android.os.SystemClock;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.utils.ZmAppUtils;
import us.zoom.libtools.utils.ZmExceptionDumpUtils;

public class ZmMutableLiveData<T> extends MutableLiveData<T> {
    private static final String TAG = "ZmMutableLiveData";
    @NonNull
    protected HashSet<Observer<? super T>> inactiveObservers = new HashSet<>();
    @NonNull
    private final HashSet<Observer<? super T>> pendingObservers = new HashSet<>();
    /**
     * One-shot permit armed by setValue and reset by the first wrapper that delivers. Example:
     * with needSticky true and no observers, setValue(A) arms it, and newobserve(o) then gives o
     * the value A once. A second observer registered afterwards gets nothing.
     */
    protected final AtomicBoolean pendingDispatch = new AtomicBoolean(false);
    /**
     * Set by clearChache and consumed by the next wrapper callback. setValue and postValue reset
     * it.
     */
    protected final AtomicBoolean cacheCleared = new AtomicBoolean(false);
    /**
     * Milliseconds from SystemClock.elapsedRealtime at the last setValue, and -1 until then.
     */
    private long lastUpdateTime = -1;
    protected boolean inPictureInPictureMode = false;
    /**
     * When true, setValue arms pendingDispatch even with no observers, so the next observer added
     * receives the value.
     */
    protected boolean needSticky = false;
    protected final boolean needCachePipMode;

    public boolean hasPendingObservers() {
        return !this.pendingObservers.isEmpty();
    }

    public ZmMutableLiveData() {
        this.needCachePipMode = false;
    }

    public ZmMutableLiveData(boolean needCachePipMode, boolean initPIPMode) {
        this.needCachePipMode = needCachePipMode;
        this.inPictureInPictureMode = initPIPMode;
    }

    public ZmMutableLiveData(@Nullable T value, boolean needCachePipMode, boolean initPIPMode) {
        super(value);
        this.needCachePipMode = needCachePipMode;
        this.inPictureInPictureMode = initPIPMode;
    }

    @NonNull
    public ZmObserver<T> newobserveForever(@NonNull Observer<? super T> observer) {
        this.inactiveObservers.add(observer);
        ZmObserver<T> wrapperObserver = new ZmObserver<T>(observer) {
            @Override
            public void onChanged(@Nullable T t) {
                // ZmExceptionDumpUtils only logs, so a callback off the main thread is reported
                // but still processed.
                if (!ZmAppUtils.isMainThread()) {
                    ZmExceptionDumpUtils.throwIllegalThreadStateException("observeForever onChanged");
                }
                // A pending clearChache swallows this one callback and resets the flag.
                if (cacheCleared.compareAndSet(true, false)) {
                    return;
                }
                // Deliver if setValue has run since this delegate registered, or else consume the
                // permit. The reset below also disarms the permit when only the first condition
                // held.
                if (!inactiveObservers.contains(delegate) || pendingDispatch.compareAndSet(true, false)) {
                    try {
                        pendingDispatch.set(false);
                        delegate.onChanged(t);
                    } catch (RuntimeException e) {
                        // Delegate exceptions are logged and not rethrown.
                        ZmExceptionDumpUtils.throwRuntimeException(e);
                    }
                }
            }
        };
        observeForever(wrapperObserver);
        return wrapperObserver;
    }

    @NonNull
    public ZmObserver<T> newobserve(@NonNull final LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        this.inactiveObservers.add(observer);
        ZmObserver<T> wrapperObserver = new ZmObserver<T>(observer) {
            @Override
            public void onChanged(@Nullable T t) {
                if (!ZmAppUtils.isMainThread()) {
                    ZmExceptionDumpUtils.throwIllegalThreadStateException("observe onChanged");
                }
                if (cacheCleared.compareAndSet(true, false)) {
                    return;
                }
                if (!inactiveObservers.contains(delegate) || pendingDispatch.compareAndSet(true, false)) {
                    // In picture-in-picture with caching on, the delegate is parked instead of
                    // called, after the check above has already consumed the permit.
                    if (ZmMutableLiveData.this.needCachePipMode) {
                        if (inPictureInPictureMode) {
                            ZmMutableLiveData.getPendingObservers(ZmMutableLiveData.this).add(delegate);
                            return;
                        }
                        ZmMutableLiveData.getPendingObservers(ZmMutableLiveData.this).remove(delegate);
                    }
                    try {
                        pendingDispatch.set(false);
                        delegate.onChanged(t);
                    } catch (RuntimeException e) {
                        ZmExceptionDumpUtils.throwRuntimeException(e);
                    }
                }
            }
        };
        observe(owner, wrapperObserver);
        return wrapperObserver;
    }


    /**
     * Takes the wrapper returned at registration, not the delegate: the delegate sets are keyed by
     * the delegate, while LiveData holds the wrapper.
     */
    public void newremoveObserver(@NonNull ZmObserver<? super T> observer) {
        this.inactiveObservers.remove(observer.delegate);
        if (this.needCachePipMode) {
            getPendingObservers(this).remove(observer.delegate);
        }
        super.removeObserver(observer);
    }

    @Override
    @MainThread
    public void setValue(@Nullable T value) {
        ZMLog.d(TAG, "setValue mUnActivateObservers size=%d hasActiveObservers=%b", inactiveObservers.size(), hasActiveObservers());
        if (hasObservers() || this.needSticky) {
            this.pendingDispatch.set(true);
        }
        this.cacheCleared.set(false);
        // Clearing this before super.setValue makes every registered wrapper forward this value.
        inactiveObservers.clear();
        this.lastUpdateTime = SystemClock.elapsedRealtime();
        super.setValue(value);
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @MainThread
    public void clearChache() {
        cacheCleared.set(true);
    }

    public void setNeedSticky(boolean value) {
        this.needSticky = value;
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        // Without caching, any real mode change returns early, so the flag keeps its constructor
        // value. On leaving picture-in-picture with parked delegates, the value is set again, and
        // because setValue empties inactiveObservers, every active wrapper receives it, not only
        // the parked ones.
        if (!this.needCachePipMode && this.inPictureInPictureMode != isInPictureInPictureMode) {
            return;
        }
        this.inPictureInPictureMode = isInPictureInPictureMode;
        if (!isInPictureInPictureMode && hasObservers() && hasPendingObservers()) {
            setValue(getValue());
        }
    }

    @Override
    public boolean hasActiveObservers() {
        if (this.needCachePipMode) {
            // A caching instance reports no active observers while in picture-in-picture.
            return !this.inPictureInPictureMode && super.hasActiveObservers();
        }
        return super.hasActiveObservers();
    }

    @Override
    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // Adding any observer turns sticky mode off. A permit already armed stays set for this
        // observer.
        this.needSticky = false;
        super.observe(owner, observer);
    }

    @Override
    @MainThread
    public void observeForever(@NonNull Observer<? super T> observer) {
        this.needSticky = false;
        super.observeForever(observer);
    }

    /**
     * 不应该调用到这里，防止误用
     * @param owner
     */
    @Override
    public void removeObservers(@NonNull LifecycleOwner owner) {
        // throwRuntimeException only logs, so the removal below still happens, without pruning the
        // delegate sets.
        ZmExceptionDumpUtils.throwRuntimeException(new RuntimeException("can not call removeObservers"));
        super.removeObservers(owner);
    }

    public void clearAllObserve(@NonNull LifecycleOwner owner) {
        // Emptying the set means wrappers still registered by other owners stop withholding
        // values. pendingObservers is left as is.
        this.inactiveObservers.clear();
        super.removeObservers(owner);
    }

    @Override
    @MainThread
    public void postValue(@Nullable T value) {
        // A background-thread call is logged, not stopped.
        if (!ZmAppUtils.isMainThread()) {
            ZmExceptionDumpUtils.throwRuntimeException(new IllegalThreadStateException("value=" + value));
        }
        ZMLog.d(TAG, "postValue mUnActivateObservers size=%d hasActiveObservers=%b", inactiveObservers.size(), hasActiveObservers());
        cacheCleared.set(false);
        super.postValue(value);
    }

    public boolean isNeedCachePipMode() {
        return this.needCachePipMode;
    }

    /**
     * Raw-typed accessor to the pending set, used by the anonymous wrappers.
     */
    public static HashSet getPendingObservers(ZmMutableLiveData data) {
        return data.pendingObservers;
    }
}
