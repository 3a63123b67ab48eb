package net.brisavik.android.auth.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.brisavik.android.auth.R;

/**
 * Written by hand as the data binding compiler writes it for layout/jalan_auth_activity.
 */
public abstract class JalanAuthActivityBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final Toolbar toolbar;

    protected JalanAuthActivityBinding(DataBindingComponent _bindingComponent, View _root,
            int _localFieldCount, FrameLayout fragmentContainer, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
    }

    @NonNull
    public static JalanAuthActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static JalanAuthActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        return DataBindingUtil.<JalanAuthActivityBinding>inflate(inflater, R.layout.jalan_auth_activity, root, attachToRoot, component);
    }

    @NonNull
    public static JalanAuthActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static JalanAuthActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        return (JalanAuthActivityBinding) bind(component, view, R.layout.jalan_auth_activity);
    }
}
