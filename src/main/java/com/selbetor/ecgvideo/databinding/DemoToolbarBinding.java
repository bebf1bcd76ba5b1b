package com.selbetor.ecgvideo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding of layout demo_toolbar (written by hand: no data-binding compiler here); no views are bound. */
public abstract class DemoToolbarBinding extends ViewDataBinding {

    protected DemoToolbarBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
