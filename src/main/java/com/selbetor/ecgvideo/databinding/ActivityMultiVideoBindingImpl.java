/*
 * Concrete binding that finds the five views by id in the inflated root and passes them to the
 * base class. With no variables or observed fields, each binding hook either does nothing or
 * returns false.
 */
package com.selbetor.ecgvideo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.selbetor.ecgvideo.R;

/** The layout has no bound expressions: the binding only holds its views. */
public class ActivityMultiVideoBindingImpl extends ActivityMultiVideoBinding {

    public ActivityMultiVideoBindingImpl(DataBindingComponent component, View root) {
        // findViewById returns null for an id that is not in the layout, and the base class stores
        // that null unchecked.
        super(component, root, root.findViewById(R.id.toolbar), root.findViewById(R.id.start_call),
                root.findViewById(R.id.edit_user_token), root.findViewById(R.id.edit_user_name),
                root.findViewById(R.id.edit_user_photo));
        // Clears the plain view tag; setRootTag then stores this binding under a keyed tag, which
        // is where DataBindingUtil.getBinding looks for it.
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
        // Returning false tells the caller that this layout has no variable with that id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
