package net.brisavik.android.auth.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.brisavik.android.auth.R;
import net.brisavik.android.auth.presentation.vm.LoginViewModel;

/**
 * Written by hand as the data binding compiler writes it for layout/jalan_auth_fragment_login: the
 * WebView and the variable viewModel, whose isLoading LiveData shows the progress view while the
 * lifecycle owner is active.
 */
public abstract class JalanAuthFragmentLoginBinding extends ViewDataBinding {
    @NonNull
    public final WebView webView;

    @Bindable
    protected LoginViewModel mViewModel;

    @Nullable
    protected LifecycleOwner mLifecycleOwner;

    protected JalanAuthFragmentLoginBinding(DataBindingComponent _bindingComponent, View _root,
            int _localFieldCount, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webView = webView;
    }

    public abstract void setViewModel(@Nullable LoginViewModel viewModel);

    @Nullable
    public LoginViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner);

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    @NonNull
    public static JalanAuthFragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static JalanAuthFragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        return DataBindingUtil.<JalanAuthFragmentLoginBinding>inflate(inflater, R.layout.jalan_auth_fragment_login, root, attachToRoot, component);
    }

    @NonNull
    public static JalanAuthFragmentLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static JalanAuthFragmentLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        return (JalanAuthFragmentLoginBinding) bind(component, view, R.layout.jalan_auth_fragment_login);
    }
}
