package com.galmenix.android.sdk.utils.observable;

/**
 * An observable text, null until set.
 */
public class ObservableString extends Observable<String> {

    public ObservableString() {
        super(null);
    }
}
