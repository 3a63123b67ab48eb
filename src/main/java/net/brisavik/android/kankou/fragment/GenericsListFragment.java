package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

/**
 * A list fragment over any {@link AbsListView} and its adapter type. The layout holds the list
 * (android:id/list) and its empty view (android:id/empty), which carries the progress
 * (R.id.list_progress), the empty text (R.id.list_empty_text) and the error view
 * (R.id.list_error, with R.id.list_error_text and the retry button R.id.list_retry).
 */
public abstract class GenericsListFragment<L extends AbsListView, A> extends Fragment {

    protected L mList;
    protected View mEmptyView;
    protected TextView mStandardEmptyView;
    private View mProgressView;
    private View mErrorView;
    private TextView mErrorTextView;
    private A mAdapter;

    abstract void setRealListAdapter(A adapter);

    protected abstract void ensureList();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generics_list_default, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroyView() {
        mList = null;
        mEmptyView = null;
        mStandardEmptyView = null;
        mProgressView = null;
        mErrorView = null;
        mErrorTextView = null;
        super.onDestroyView();
    }

    protected void ensureList(Class<L> listClass) {
        if (mList != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        View list = root.findViewById(android.R.id.list);
        if (!listClass.isInstance(list)) {
            throw new RuntimeException("Content has no " + listClass.getSimpleName() + " with id android.R.id.list");
        }
        mList = listClass.cast(list);
        mEmptyView = root.findViewById(android.R.id.empty);
        mStandardEmptyView = root.findViewById(R.id.list_empty_text);
        mProgressView = root.findViewById(R.id.list_progress);
        mErrorView = root.findViewById(R.id.list_error);
        mErrorTextView = root.findViewById(R.id.list_error_text);
        View retry = root.findViewById(R.id.list_retry);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRetryButton();
                }
            });
        }
        if (mEmptyView != null) {
            mList.setEmptyView(mEmptyView);
        }
        if (mList instanceof ListView) {
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    onListItemClick((ListView) parent, v, position, id);
                }
            });
        }
        if (mAdapter != null) {
            setRealListAdapter(mAdapter);
        }
    }

    public L getListView() {
        ensureList();
        return mList;
    }

    public void setListAdapter(A adapter) {
        mAdapter = adapter;
        if (mList != null) {
            setRealListAdapter(adapter);
        }
    }

    public A getListAdapter() {
        return mAdapter;
    }

    /** Shown: the list (or, while it is empty, the empty text); not shown: the progress. */
    public void setListShown(boolean shown) {
        showState(shown ? mStandardEmptyView : mProgressView);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown);
    }

    public void showProgress() {
        showState(mProgressView);
    }

    public void showEmpty() {
        showState(mStandardEmptyView);
    }

    public void showError() {
        showState(mErrorView);
    }

    private void showState(View shown) {
        ensureList();
        for (View v : new View[] {mProgressView, mStandardEmptyView, mErrorView}) {
            if (v != null) {
                v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setEmptyText(CharSequence text) {
        ensureList();
        if (mStandardEmptyView != null) {
            mStandardEmptyView.setText(text);
        }
    }

    public void setErrorText(String text) {
        ensureList();
        if (mErrorTextView != null) {
            mErrorTextView.setText(text);
        }
    }

    /** Called by the error view's retry button; subclasses query again. */
    public void onClickRetryButton() {
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
