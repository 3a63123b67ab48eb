package net.brisavik.android.auth.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import net.brisavik.android.auth.BR;
import net.brisavik.android.auth.R;
import net.brisavik.android.auth.presentation.vm.LoginViewModel;

/**
 * Written by hand as the data binding compiler writes it for layout/jalan_auth_fragment_login:
 * the progress view (binding_1) is visible while viewModel.isLoading is true.
 */
public class JalanAuthFragmentLoginBindingImpl extends JalanAuthFragmentLoginBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.web_view, 2);
    }

    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final ProgressBar mboundView1;

    @Nullable
    private LiveData<Boolean> mObservedViewModelIsLoading;
    private final Observer<Boolean> mViewModelIsLoadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean value) {
            synchronized (JalanAuthFragmentLoginBindingImpl.this) {
                mDirtyFlags |= 0x2L;
            }
            requestRebind();
        }
    };

    private long mDirtyFlags = 0xffffffffffffffffL;

    public JalanAuthFragmentLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private JalanAuthFragmentLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (WebView) bindings[2]);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((LoginViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable LoginViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        if (mLifecycleOwner == lifecycleOwner) {
            return;
        }
        observeViewModelIsLoading(null);
        mLifecycleOwner = lifecycleOwner;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private void observeViewModelIsLoading(@Nullable LiveData<Boolean> liveData) {
        if (mObservedViewModelIsLoading == liveData) {
            return;
        }
        if (mObservedViewModelIsLoading != null) {
            mObservedViewModelIsLoading.removeObserver(mViewModelIsLoadingObserver);
        }
        mObservedViewModelIsLoading = liveData;
        if (liveData != null && mLifecycleOwner != null) {
            liveData.observe(mLifecycleOwner, mViewModelIsLoadingObserver);
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        LoginViewModel viewModel = mViewModel;
        LiveData<Boolean> viewModelIsLoading = viewModel != null ? viewModel.isLoading() : null;
        observeViewModelIsLoading(viewModelIsLoading);
        boolean loading = viewModelIsLoading != null && Boolean.TRUE.equals(viewModelIsLoading.getValue());
        mboundView1.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
