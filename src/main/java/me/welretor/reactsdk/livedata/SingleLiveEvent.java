/*
 * Wraps each observer so that it hears only values set after it subscribed, by comparing a counter
 * bumped in setValue with the count taken at subscription. Without this, LiveData replays the
 * current value to a new observer. A map from each caller's observer to its wrapper lets
 * removeObserver find the wrapper that was actually registered.
 */
package me.welretor.reactsdk.livedata;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A LiveData that sends an observer only the values set after it subscribed; getValue() still
 * returns the latest one.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    /**
     * Counts setValue calls; a wrapper forwards only while this is above the count it recorded.
     */
    private int mVersion;
    private final Map<Observer<T>, Observer<T>> mWrappers = new HashMap<>();

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<T> observer) {
        // Example: after two sets the count is 2. The replay on subscription sees 2, not above 2,
        // and is dropped; the next set makes 3 and is delivered.
        final int startVersion = mVersion;
        Observer<T> wrapper = new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                if (mVersion > startVersion) {
                    observer.onChanged(t);
                }
            }
        };
        mWrappers.put(observer, wrapper);
        super.observe(owner, wrapper);
    }

    @MainThread
    @Override
    public void removeObserver(@NonNull Observer<T> observer) {
        Observer<T> wrapper = mWrappers.remove(observer);
        // Also drops the entry when the wrapper itself is passed in, which is how LiveData removes
        // observers whose owner has been destroyed.
        mWrappers.values().remove(observer);
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // Bumped before the super call, so wrappers notified during it already see the new count.
        mVersion++;
        super.setValue(t);
    }
}
