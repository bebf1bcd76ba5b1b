/*
 * Concrete binding for a layout with no bound views, variables or observed fields. The constructor
 * only attaches this binding to the root view, and each hook either does nothing or reports false.
 */
package com.selbetor.ecgvideo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The layout has no bound expressions. */
public class ActivitySettingLayoutBindingImpl extends ActivitySettingLayoutBinding {

    public ActivitySettingLayoutBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
        // Clears the plain tag so that setRootTag can store this binding under its keyed tag for
        // DataBindingUtil.getBinding.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // false means that this layout has no variable with the given id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
