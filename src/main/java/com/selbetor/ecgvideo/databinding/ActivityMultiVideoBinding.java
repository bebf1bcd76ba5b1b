/*
 * Abstract binding base for the activity_multi_video layout. It exposes the layout's toolbar,
 * start-call button and three edit texts as final fields, each set once in the constructor.
 * ActivityMultiVideoBindingImpl looks up these views and passes them in.
 */
package com.selbetor.ecgvideo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding of layout activity_multi_video (written by hand: no data-binding compiler here). */
public abstract class ActivityMultiVideoBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final Button startCall;
    public final EditText editUserToken;
    public final EditText editUserName;
    public final EditText editUserPhoto;

    protected ActivityMultiVideoBinding(DataBindingComponent component, View root, Toolbar toolbar,
            Button startCall, EditText editUserToken, EditText editUserName, EditText editUserPhoto) {
        // The 0 is ViewDataBinding's count of observable local fields; this binding observes none.
        super(component, root, 0);
        this.toolbar = toolbar;
        this.startCall = startCall;
        this.editUserToken = editUserToken;
        this.editUserName = editUserName;
        this.editUserPhoto = editUserPhoto;
    }
}
