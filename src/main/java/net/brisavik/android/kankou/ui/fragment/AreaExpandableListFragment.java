/*
 * Shows a prefecture tree with expandable large areas, read from the Prefectures content provider
 * through a CursorLoader and a tree adapter, plus a keyword box and, when a location service
 * exists, a current-location header row. On start it either runs a web-service job first, when a
 * stored preference asks for an update, or goes straight to the loader; the job's completion, the
 * offline check and the direct path all end in initLoader. When the cursor arrives it restores a
 * selection from the host intent's extras. Area picks, keyword searches and location results go to
 * the host activity through OnAreaSelectedListener, called only when the host implements it.
 */
package net.brisavik.android.kankou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedHashMap;

import jp.co.velravik.rs1.androidlib.jws.JwsTask;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.DestinationActivity_;
import net.brisavik.android.kankou.activity.RSpotSearchActivity_;
import net.brisavik.android.kankou.adapter.AreaTreeAdapter;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.fragment.CustomExpandableListFragment;
import net.brisavik.android.kankou.fragment.PermissionDeniedDialogFragment;
import net.brisavik.android.kankou.provider.Prefectures;
import net.brisavik.android.kankou.ui.dialog.NetworkNotAvailableAlertDialogFragment;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.util.MyLocationManager;
import net.brisavik.android.kankou.util.PermissionUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.ws.AreaJwsHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;

import calvizo.core.util.ApplicationUtil;

/**
 * エリア検索画面の一覧表示が可能なフラグメント。
 */
public final class AreaExpandableListFragment extends CustomExpandableListFragment implements
        AdapterView.OnItemClickListener, JwsTask.Callback<AreaJwsHandler>,
        LoaderManager.LoaderCallbacks<Cursor>, MyLocationManager.Callback {

    private static final int FROYO = 8;

    /** 現在地 */
    public static final String MY_LOCATION_NAME = "現在地";

    /**
     * Request code for the location permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private int REQUEST_PERMISSION = 0xff;

    /**
     * Created in onActivityCreated before any loader is started, so the loader callbacks can rely
     * on it.
     */
    private AreaTreeAdapter mAreaAdapter;

    /**
     * Application context taken in onAttach; used for the header inflater, the update check, the
     * network check, tracking and the loader.
     */
    private Context mAppContext;

    /**
     * Created in onCreate with this fragment as its callback; started from the header row or a
     * granted permission and stopped in onPause.
     */
    private MyLocationManager mMyLocationManager;
    /**
     * Stays null when there is no location service; onItemClick compares the clicked view against
     * it.
     */
    private View mHeaderView;
    private FirebaseAnalytics mAppMeasurement;

    /** エリア情報の調達ジョブ */
    private JwsTaskWrapper<AreaJwsHandler> mJws;

    /**
     * コールバック用のインターフェース。親アクティビティに実装が必須。
     */
    public interface OnAreaSelectedListener {
        /**
         * Called from onChildClick with columns 1 and 2 of the group cursor, then columns 1 and 2
         * of the child cursor.
         */
        void onLargeAreaSelected(String prefectureCode, String prefectureName, String largeAreaCode, String largeAreaName);

        /**
         * Called with MY_LOCATION_NAME for both last-known and fresh fixes.
         */
        void onMyLocationSelected(Location location, String locationName);

        /**
         * Receives the keyword already trimmed and never empty.
         */
        void goSearchArea(String searchWord);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyLocationManager = new MyLocationManager(getActivity());
        // The callback must be in place before startMyLocation can be reached from a click or a
        // permission result.
        mMyLocationManager.setCallback(this);
        mAppMeasurement = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_area_expandable_list, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // キーワード入力欄を表示する
        view.findViewById(R.id.keywordSearchLayout).setVisibility(View.VISIBLE);
        final EditText keywordEditText = (EditText) view.findViewById(R.id.searchEditText);
        keywordEditText.setFocusable(true);
        keywordEditText.setFocusableInTouchMode(true);
        keywordEditText.setHint(R.string.hint_search_area);
        keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event) {
                // Every editor action starts a search. For Enter from a hardware key only the key
                // down does, and other key actions are consumed without a search.
                // startSearch always returns true, so the event is consumed.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return startSearch(v);
            }
        });

        // 現在地
        // 位置情報が無い場合、現在地自体を表示しない
        if (mMyLocationManager.getLocationManager() != null) {
            // The header row is built only when MyLocationManager returns a location service, so
            // without one the current-location entry never appears.
            LayoutInflater inflater = LayoutInflater.from(mAppContext);
            // Inflated without a parent; the ListView supplies its own layout parameters when the
            // row is added as a header.
            mHeaderView = inflater.inflate(R.layout.adapter_group_item, null, false);

            // セクションタグ設定
            final TextView section = (TextView) mHeaderView.findViewById(R.id.section);
            section.setText("現在地周辺");
            section.setVisibility(View.VISIBLE);

            final TextView titleTextView = (TextView) mHeaderView.findViewById(android.R.id.text1);
            titleTextView.setText(MY_LOCATION_NAME);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_present_location_gray, 0, 0, 0);

            // ヘッダ部分、クリック処理追加
            final ExpandableListView expandableListView = getExpandableListView();
            // Added in onViewCreated, before onActivityCreated sets the adapter; on older platform
            // versions a ListView refuses new headers once an adapter is set.
            expandableListView.addHeaderView(mHeaderView);
            // The header sits at list position 0 and its clicks arrive here; group and child rows
            // go through onGroupClick and onChildClick.
            expandableListView.setOnItemClickListener(this);
            // Removes the default group indicator; the adapter is given its own open and closed
            // arrow drawables in onActivityCreated.
            expandableListView.setGroupIndicator(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        if (activity instanceof RSpotSearchActivity_) {
            // ボタンでリストが隠れないようにする
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.kankouBottomButtonLayoutHeight));
            final LinearLayout footerSpaceLayout = new LinearLayout(activity);
            footerSpaceLayout.setLayoutParams(params);
            // Added with isSelectable false, so the spacer takes no clicks; its height comes from
            // the bottom button layout dimension.
            getListView().addFooterView(footerSpaceLayout, null, false);
        }
        mAreaAdapter = new AreaTreeAdapter(activity, R.drawable.ic_triangular_arrow_gray_open, R.drawable.ic_triangular_arrow_gray, false);
        setListAdapter(mAreaAdapter);
        // The list stays hidden behind the progress view until onLoadFinished.
        setListShown(false);

        // When the stored flag for area data asks for an update, the silent job runs first;
        // otherwise the rows already in the provider load at once. Both paths reach initLoader.
        if (SharedPreferencesUtils.isNeedUpdate(mAppContext, "net.brisavik.android.kankou.area_update")) {
            startJws(true);
        } else {
            initLoader();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking runs only when hosted in DestinationActivity_, on every resume.
        if (getActivity() instanceof DestinationActivity_) {
            final SiteCatalyst siteCatalyst = new SiteCatalyst(mAppContext, SiteCatalystPage.AREALIST);
            siteCatalyst.trackState();

            AnalyticsUtils.trackViewContent(mAppMeasurement, SiteCatalystPage.AREALIST);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Stopped on every pause; a later header click or permission grant starts it again.
        mMyLocationManager.stopMyLocation();

        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // 地域データ調達ジョブのキャンセル
        cancelJws();
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // カーソルを閉じる (構成変更時は保持されたローダーが再利用するため閉じない)
        super.onDestroy();
        final FragmentActivity activity = getActivity();
        if (activity == null || !activity.isChangingConfigurations()) {
            mAreaAdapter.closeCursor();
        }
    }

    /**
     * 現在地アイコンの処理追加
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the header row reacts here; the permission is checked on every click because the
        // user can revoke it at any time.
        if (view.equals(mHeaderView)) {
            // MyLocation用パーミッション取得チェック
            if (PermissionUtil.checkPermissionGroup(null, this,
                    PermissionUtil.PERMISSION_GROUP_LOCATION) == PackageManager.PERMISSION_GRANTED) { // 有り
                // パーミッション設定済みの場合は、現在地の取得を開始する
                mMyLocationManager.startMyLocation();
            } else { // 無し
                // パーミッション設定されていない場合は、取得要求
                PermissionUtil.requestPermissionGroup(null, this,
                        PermissionUtil.PERMISSION_GROUP_LOCATION, REQUEST_PERMISSION);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        super.onGroupExpand(groupPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        final Cursor cur = mAreaAdapter.getGroup(groupPosition);
        cur.getString(2);

        // Returning false leaves expand and collapse to the ExpandableListView's default handling.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // 子を選択した場合は、選択されたエリアを親アクティビティに通知する。
        final FragmentActivity activity = getActivity();
        if (activity instanceof OnAreaSelectedListener) {
            // Codes and names are read from columns 1 and 2 of the clicked group's and child's
            // cursors.
            final Cursor groupCur = mAreaAdapter.getGroup(groupPosition);
            final Cursor childCur = mAreaAdapter.getChild(groupPosition, childPosition);
            final OnAreaSelectedListener listener = ((OnAreaSelectedListener)activity);
            listener.onLargeAreaSelected(groupCur.getString(1),
                    groupCur.getString(2), childCur.getString(1), childCur.getString(2));
        }
        // The click is consumed even when the host is not a listener.
        return true;

    }

    // MyLocationManagerCallback
    @Override
    public void onLastKnownLocationSuccess(final Location location) {
        // A last known location is handled exactly like a fresh fix.
        onMyLocationSuccess(location);
    }

    @Override
    public void onMyLocationSuccess(final Location location) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof OnAreaSelectedListener) {
            ((OnAreaSelectedListener)activity).onMyLocationSelected(location, MY_LOCATION_NAME);
        }
    }

    @Override
    public void onMyLocationFailure() {
        // getFragmentManager is null once detached, and the error dialog is then skipped; the
        // dialog carries no request code, so a listening activity sees 0 on dismiss.
        final FragmentManager fm = getFragmentManager();
        if (fm != null) {
            SimpleAlertDialogFragment.newInstance(R.string.error_unknown_location).show(fm, null);
        }
    }

    /**
     * エリア情報の調達ジョブを起動する。
     *
     * @param isSilent ネットワークが使えない場合にエラー表示しないなら<code>true</code>
     */
    private void startJws(boolean isSilent) {
        // 前のジョブのキャンセル
        cancelJws();

        // Offline, the loader still runs over whatever rows the provider already holds; isSilent
        // suppresses the dialog, and onActivityCreated always passes true.
        if (!ApplicationUtil.isNetworkConnected(mAppContext)) {
            initLoader();
            if (!isSilent) {
                // ネットワークが使えない場合は、エラーダイアログを表示する。
                NetworkNotAvailableAlertDialogFragment.newInstance().show(getFragmentManager(), null);
            }
            return;
        }

        // A new wrapper replaces the field on each call; cancelJws at the top keeps at most one
        // job running.
        mJws = new JwsTaskWrapper<>(getActivity(), new AreaJwsHandler(mAppContext));
        mJws.setOnCallback(this);
        mJws.execute(new LinkedHashMap[]{});
    }

    private void cancelJws() {
        if (mJws != null && !mJws.isCancelled()) {
            mJws.cancel(true);
        }
    }

    @Override
    public void onJwsTaskFinished(AreaJwsHandler handler) {
        // Once the job reports completion, the provider rows are loaded.
        initLoader();
    }

    private void initLoader() {
        // With ID 0, initLoader reuses an existing loader and redelivers its data instead of
        // creating another, so onCreateLoader runs only the first time, also across configuration
        // changes.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order: every column of every prefecture row, in the
        // provider's default order.
        return new CursorLoader(mAppContext, Prefectures.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAreaAdapter.changeCursor(data);
        // Runs after the cursor is in the adapter, because it looks up group and child positions
        // there; it repeats on each new cursor the loader delivers.
        restoreSelection();

        // The list is animated in only while the fragment is resumed; otherwise it appears at
        // once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data is no longer valid.
        mAreaAdapter.changeCursor(null);
    }

    /**
     * 選択状態を復元する。
     */
    private void restoreSelection() {
        final Intent intent = getActivity().getIntent();
        final String majorCityCode = intent.getStringExtra("major_city_code");
        final String prefCode = intent.getStringExtra("prefecture_code");
        final String areaCode = intent.getStringExtra("large_area_code");
        final String trainLineCode = intent.getStringExtra("train_line_code");
        final String stationCode = intent.getStringExtra("train_station_code");
        // No restore without a prefecture code, or when the intent also names a train line or
        // station.
        if (TextUtils.isEmpty(prefCode) || !TextUtils.isEmpty(trainLineCode) || !TextUtils.isEmpty(stationCode)) {
            return;
        }
        int groupPosition;
        // A major city code, when present, is looked up among the groups instead of the prefecture
        // code.
        if (!TextUtils.isEmpty(majorCityCode)) {
            groupPosition = mAreaAdapter.findGroupPosition(majorCityCode);
        } else {
            groupPosition = mAreaAdapter.findGroupPosition(prefCode);
        }
        if (groupPosition == -1) {
            return;
        }
        // Without a large area code the child stays 0, so the group is expanded and its first
        // child selected; a code that matches nothing yields -1 and only the group is selected,
        // unexpanded.
        int childPosition = 0;
        if (!TextUtils.isEmpty(areaCode)) {
            childPosition = mAreaAdapter.findChildPosition(groupPosition, areaCode);
        }
        if (childPosition == -1) {
            // 大エリアは指定されたが、該当する大エリアがない場合は、都道府県選択
            setSelectedGroup(groupPosition);
        } else {
            // グループを展開する
            expandGroup(groupPosition);
            // 大エリア
            setSelectedChild(groupPosition, childPosition, false);
        }
    }

    /**
     * 検索処理を行う。
     */
    public boolean startSearch(View v) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // When v is not an EditText, the fresh dummy field supplies empty text, so no search
            // starts.
            final EditText dummy = new EditText(activity);
            final EditText editText = v instanceof EditText ? (EditText)v : dummy;
            final String word = editText.getText().toString();
            // Whitespace-only input is ignored and the keyboard stays open; the listener gets the
            // trimmed word.
            if (!TextUtils.isEmpty(word.trim())) {
                // ソフトキーボードを閉じる
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (activity instanceof OnAreaSelectedListener) {
                    final OnAreaSelectedListener listener = ((OnAreaSelectedListener) activity);
                    listener.goSearchArea(word.trim());
                }
            }
        }
        // Always true, so the editor action is consumed whether or not a search started.
        return true;
    }

    /**
     * パーミッショングループ要求結果処理
     * @param requestCode 要求コード
     * @param permissions 要求したパーミッション
     * @param grantResults 結果コード
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is checked again through PermissionUtil instead of being read from
        // grantResults.
        if (requestCode == REQUEST_PERMISSION) {
            if (PermissionUtil.checkPermissionGroup(null, this,
                    PermissionUtil.PERMISSION_GROUP_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // パーミッション設定済みの場合は、現在地の取得を開始する
                mMyLocationManager.startMyLocation();
            } else {
                // The denial dialog is posted to the current thread's message queue rather than
                // shown inside the result callback, and goes into the child fragment manager.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionDeniedDialogFragment.newInstance(
                                R.string.runtime_permission_denied_location_title,
                                R.string.runtime_permission_denied_location).show(
                                getChildFragmentManager(), null);
                    }
                });
            }
        }
    }

}
