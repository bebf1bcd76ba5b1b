/*
 * Holds a value and passes the new value to its observers whenever set changes it.
 */
package com.galmenix.android.sdk.utils.observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A value whose observers hear each change, on the thread that made it.
 */
public class Observable<T> {

    private T mValue;
    private final List<OnChange<T>> mObservers = new ArrayList<>();

    /**
     * Package-private, so only code in this package, such as its subclasses, can build one.
     */
    Observable(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        // Equal values, null included, are ignored, so observers hear only real changes.
        if (Objects.equals(mValue, value)) return;
        mValue = value;
        List<OnChange<T>> observers;
        synchronized (mObservers) {
            // Observers are called from a copy taken under the lock, so one of them may register
            // another while being notified.
            observers = new ArrayList<>(mObservers);
        }
        for (OnChange<T> o : observers) o.onChange(value);
    }

    public void addObservable(OnChange<T> observer) {
        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    public interface OnChange<T> {
        void onChange(T value);
    }
}
