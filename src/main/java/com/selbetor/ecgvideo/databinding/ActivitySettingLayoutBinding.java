package com.selbetor.ecgvideo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding of layout activity_setting_layout (written by hand: no data-binding compiler here); no views are bound. */
public abstract class ActivitySettingLayoutBinding extends ViewDataBinding {

    protected ActivitySettingLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
