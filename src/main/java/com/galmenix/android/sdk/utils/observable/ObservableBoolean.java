/*
 * A Boolean observable whose get turns a null value into false.
 */
package com.galmenix.android.sdk.utils.observable;

/**
 * An observable flag, false until set.
 */
public class ObservableBoolean extends Observable<Boolean> {

    public ObservableBoolean() {
        this(false);
    }

    public ObservableBoolean(boolean value) {
        super(value);
    }

    @Override
    public Boolean get() {
        // A null stored through set also reads as false.
        return Boolean.TRUE.equals(super.get());
    }
}
