/*
 * Maps a layout id to its binding class for data binding: only item_device has one, and every
 * other id gets null.
 */
package com.melriro.telematics.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melriro.telematics.LayoutIds;

/**
 * The app's layouts that have a binding class (found by DataBindingUtil).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View root, int layoutId) {
        if (layoutId == LayoutIds.item_device) {
            return new DeviceItemBinding(component, root);
        }
        return null;
    }
}
