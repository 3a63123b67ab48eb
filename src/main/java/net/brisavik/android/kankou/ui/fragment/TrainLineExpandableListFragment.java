/*
 * Shows prefectures as expandable groups whose children are train lines or main stations, all read
 * from the MainTrainAreas provider through a CursorLoader. When the activity is created, a
 * preference check decides whether to refresh the stored data from a web task first; the task's
 * callback then starts the same loader. Either way the list stays hidden until onLoadFinished,
 * which also preselects a line or station taken from the activity's intent. Child clicks and
 * keyword searches go to the host activity, but only when it implements
 * OnTrainLineSelectedListener.
 */
package net.brisavik.android.kankou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velravik.rs1.androidlib.jws.JwsTask;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.DestinationActivity_;
import net.brisavik.android.kankou.activity.RSpotSearchActivity_;
import net.brisavik.android.kankou.adapter.TrainLineTreeAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.fragment.CustomExpandableListFragment;
import net.brisavik.android.kankou.provider.MainTrainAreas;
import net.brisavik.android.kankou.ui.dialog.NetworkNotAvailableAlertDialogFragment;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;
import net.brisavik.android.kankou.ws.TrainLineJwsHandler;

import calvizo.core.util.ApplicationUtil;

public final class TrainLineExpandableListFragment extends CustomExpandableListFragment
        implements JwsTask.Callback<TrainLineJwsHandler>, LoaderManager.LoaderCallbacks<Cursor> {
    private static final int FROYO = 8;
    /**
     * Sentinel compared against both Cursor.getColumnIndex and the adapter's find methods, which
     * signal "absent" with -1.
     */
    private static final int NOT_FOUND = -1;

    /**
     * Taken from the application in onAttach, so it is not tied to one activity instance; used for
     * preferences, the network check, the loader and analytics.
     */
    private Context mAppContext;
    private TrainLineTreeAdapter mTrainLineAdapter;
    /**
     * Null until the first startJws; cancelled by cancelJws in onDestroyView.
     */
    private JwsTaskWrapper<TrainLineJwsHandler> mJws;

    /**
     * The fragment checks with instanceof before every call, so a host that does not implement
     * this gets no clicks or searches and no error.
     */
    public interface OnTrainLineSelectedListener {
        void onTrainLineSelected(String prefectureCode, String prefectureName,
                String trainLineCode, String trainLineName);
        void onMainTrainStationSelected(String prefectureCode, String prefectureName,
                String trainStationCode, String trainStationName, int x, int y);
        void goSearchStation(String keyword);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstances) {
        return inflater.inflate(R.layout.fragment_train_line_expandable_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View keywordSearchLayout = view.findViewById(R.id.keywordSearchLayout);
        keywordSearchLayout.setVisibility(View.VISIBLE);
        EditText searchEdit = (EditText) view.findViewById(R.id.searchEditText);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.setHint(R.string.hint_search_station);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // A hardware key sends both down and up; only the down event, or an IME action
                // with a null event, runs the search, and other events are consumed without
                // searching.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return startSearch(view);
            }
        });
        ExpandableListView expandableListView = getExpandableListView();
        // Removes the default group arrow; the adapter draws its own icons from the drawables
        // passed in onActivityCreated.
        expandableListView.setGroupIndicator(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        FragmentActivity activity = getActivity();
        if (activity instanceof RSpotSearchActivity_) {
            // Empty footer so the last rows are not hidden behind the bottom button bar
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.kankouBottomButtonLayoutHeight));
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setLayoutParams(lp);
            getListView().addFooterView(linearLayout, null, false);
        }
        int groupCollapseResourceId = R.drawable.ic_triangular_arrow_gray_open;
        int groupExpandResourceId = R.drawable.ic_triangular_arrow_gray;
        mTrainLineAdapter = new TrainLineTreeAdapter(activity, groupCollapseResourceId,
                groupExpandResourceId);
        setListAdapter(mTrainLineAdapter);
        // Stays hidden until onLoadFinished shows it.
        setListShown(false);
        // silent is true here, so if the device is offline the stored rows are loaded without
        // showing the network dialog.
        if (SharedPreferencesUtils.isNeedUpdate(mAppContext, "net.brisavik.android.kankou.train_line_update")) {
            startJws(true);
        } else {
            initLoader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof DestinationActivity_) {
            new SiteCatalyst(mAppContext, SiteCatalystPage.AREALIST_STATION).trackState();
        }
    }

    @Override
    public void onDestroyView() {
        cancelJws();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        // getActivity may already be null here; in that case, and on any destroy that is not a
        // configuration change, the adapter's cursor is closed.
        if (activity == null || !activity.isChangingConfigurations()) {
            mTrainLineAdapter.closeCursor();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        FragmentActivity activity = getActivity();
        if (activity instanceof OnTrainLineSelectedListener) {
            OnTrainLineSelectedListener listener = (OnTrainLineSelectedListener) activity;
            // Both cursors are positioned on the clicked rows; column 1 holds a code and column 2
            // a name for groups and children alike.
            Cursor gc = mTrainLineAdapter.getGroup(groupPosition);
            Cursor ch = mTrainLineAdapter.getChild(groupPosition, childPosition);
            // Station children are recognised by having a kana column; they also carry x and y in
            // columns 4 and 5, while line children pass only code and name.
            if (ch.getColumnIndex("train_station_kana_name") != NOT_FOUND) {
                listener.onMainTrainStationSelected(gc.getString(1), gc.getString(2),
                        ch.getString(1), ch.getString(2),ch.getInt(4), ch.getInt(5));
            } else {
                listener.onTrainLineSelected(gc.getString(1), gc.getString(2), ch.getString(1),
                        ch.getString(2));
            }
        }
        // Returning true marks the click as handled even when the host is not a listener.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list do its own expand and collapse.
        return false;
    }

    /**
     * Any running task is cancelled first. When offline, the stored data is loaded at once; when
     * online, loading waits for onJwsTaskFinished.
     */
    private void startJws(boolean silent) {
        cancelJws();
        if (!ApplicationUtil.isNetworkConnected(mAppContext)) {
            initLoader();
            if (!silent) {
                NetworkNotAvailableAlertDialogFragment dialogFragment =
                        NetworkNotAvailableAlertDialogFragment.newInstance();
                dialogFragment.show(getFragmentManager(), null);
            }
            return;
        }
        mJws = new JwsTaskWrapper<>(getActivity(), new TrainLineJwsHandler(mAppContext));
        mJws.setOnCallback(this);
        mJws.execute();
    }

    private void cancelJws() {
        if (mJws != null && !mJws.isCancelled()) {
            mJws.cancel(true);
        }
    }

    @Override
    public void onJwsTaskFinished(TrainLineJwsHandler handler) {
        initLoader();
    }

    private void initLoader() {
        // initLoader reuses an existing loader with ID 0 instead of creating another, so calling
        // it from several paths queries the provider only once.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle savedInstance) {
        // No projection, selection or sort order: every column in the provider's default order.
        return new CursorLoader(mAppContext, MainTrainAreas.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mTrainLineAdapter.changeCursor(cursor);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent i = activity.getIntent();
        // A line code takes priority over a station code. For example, an empty line code and a
        // station code of "123" give trainCode "123", which is then looked up among the children
        // of the prefecture group.
        if (!TextUtils.isEmpty(i.getStringExtra("train_line_code"))
                || !TextUtils.isEmpty(i.getStringExtra("train_station_code"))) {
            String prefCode = i.getStringExtra("train_prefecture_code");
            String trainCode = i.getStringExtra("train_line_code");
            if (TextUtils.isEmpty(trainCode)) {
                trainCode = i.getStringExtra("train_station_code");
            }
            setSelection(prefCode, trainCode);
        }
        // The list is shown with animation only while the fragment is resumed.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's reference to the loader's cursor.
        mTrainLineAdapter.changeCursor(null);
    }

    /**
     * Empty codes or an unknown prefecture leave the list unchanged. A known prefecture with an
     * unknown child is only scrolled to and stays collapsed, while a match on both is expanded and
     * the child is selected.
     */
    private void setSelection(String prefCode, String trainLineCode) {
        if (TextUtils.isEmpty(prefCode) || TextUtils.isEmpty(trainLineCode)) {
            return;
        }
        int groupPosition = mTrainLineAdapter.findGroupPosition(prefCode);
        if (groupPosition == NOT_FOUND) {
            return;
        }
        int childPosition = mTrainLineAdapter.findChildPosition(groupPosition, trainLineCode);
        if (childPosition == NOT_FOUND) {
            setSelectedGroup(groupPosition);
            return;
        }
        expandGroup(groupPosition);
        // false means the group is not expanded again here; expandGroup already did that on the
        // line before.
        setSelectedChild(groupPosition, childPosition, false);
    }

    /**
     * Called from the editor listener with the EditText; it always returns true so the editor
     * action counts as handled. A blank or whitespace-only keyword does nothing, and otherwise the
     * keyboard is hidden and the trimmed keyword goes to the host.
     */
    public boolean startSearch(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // If v is not an EditText, this fresh field's text is empty, so the method returns
            // before searching.
            EditText edittext = new EditText(activity);
            if (v instanceof EditText) {
                edittext = (EditText) v;
            }
            String keyword = edittext.getText().toString();
            if (TextUtils.isEmpty(keyword.trim())) {
                return true;
            }
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (activity instanceof OnTrainLineSelectedListener) {
                OnTrainLineSelectedListener listener = (OnTrainLineSelectedListener) activity;
                listener.goSearchStation(keyword.trim());
            }
        }
        return true;
    }
}
