/*
 * Shows the user's bookmarked events from EventBookmarkDao in a list, with a header showing the
 * count and a footer stating the bookmark limit. The DAO is created in onAttach and the adapter in
 * onActivityCreated, both before onResume loads a fresh cursor and calls update to refresh the
 * header, list and page tracking. Tapping a row opens the event detail screen. A long press stores
 * the row's id in mRemoveEventId and asks for confirmation, and a positive answer deletes the
 * bookmark in the background before update runs again on the UI thread.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.SpotEventDetailActivity;
import net.brisavik.android.kankou.adapter.FavoriteAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.PreferenceDao;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;
import net.brisavik.android.kankou.ui.SightseeingListHeaderView;
import net.brisavik.android.kankou.ui.dialog.OkCancelAlertDialogFragment;
import net.brisavik.android.kankou.util.BookmarkUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * お気に入りイベントの一覧を表示するFragment
 */
@EFragment(R.layout.fragment_favorite_list)
public class FavoriteEventFragment extends Fragment implements
        FavoriteAdapter.SelectedEventListener, AdapterView.OnItemLongClickListener,
        OkCancelAlertDialogFragment.OkCancelAlertDialogFragmentListener {

    /**
     * Echoed back by the confirmation dialog to onPositiveClick, which deletes only for this code.
     */
    private static final int REQUEST_CODE_DELETE = 1;
    private static final String DIALOG_TAG_DELETE = "delete";
    private static final String BASE_PATH = "/favorites";

    EventBookmarkDao mEventBookmarkDao;
    FavoriteAdapter mListAdapter;
    @ViewById(android.R.id.list)
    ListView mListView;

    private SightseeingListHeaderView mHeaderView;
    /**
     * Set on long press and read by removeFavorite after confirmation; it keeps the last
     * long-pressed row's id even if the dialog is cancelled.
     */
    private String mRemoveEventId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The application context keeps the DAO from holding on to the attaching activity.
        mEventBookmarkDao = new EventBookmarkDao(context.getApplicationContext());
    }

    @AfterViews
    void initAfterViews() {
        // do nothing.
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        Resources res = getResources();
        // お気に入りリストが空の場合に表示されるヘッダー/フッター
        SightseeingListHeaderView empty_header = (SightseeingListHeaderView) activity
                .findViewById(R.id.empty_header);
        // The empty-state header is always given a count of zero.
        empty_header.setLabel(0);
        SightseeingListFooterView empty_footer = (SightseeingListFooterView) activity
                .findViewById(R.id.empty_footer);
        empty_footer.setLoadMoreVisibility(View.GONE);
        // The same limit is formatted into both footers.
        empty_footer.setDescriptionText(res.getString(R.string.favorite_footer_max_bookmark_count_text, String.valueOf(BookmarkUtil.MAX_BOOKMARK_COUNT)));

        // お気に入りリスト
        mHeaderView = (SightseeingListHeaderView) activity
                .getLayoutInflater().inflate(R.layout.sightseeing_list_header, null);
        // Header and footer are added before setAdapter, as older ListView versions require, with
        // null data and not selectable, so their positions yield no cursor row.
        mListView.addHeaderView(mHeaderView, null, false);
        SightseeingListFooterView footerView = (SightseeingListFooterView) activity
                .getLayoutInflater().inflate(R.layout.sightseeing_list_footer, null);
        // フッターの「もっと見る」ボタン非表示
        footerView.setLoadMoreVisibility(View.GONE);
        footerView.setDescriptionText(res.getString(R.string.favorite_footer_max_bookmark_count_text, String.valueOf(BookmarkUtil.MAX_BOOKMARK_COUNT)));
        mListView.addFooterView(footerView, null, false);

        // Starts without a cursor, which onResume supplies; this fragment receives row taps
        // through the listener argument.
        mListAdapter = new FavoriteAdapter(activity.getApplicationContext(),
                null, this, false);
        mListView.setAdapter(mListAdapter);
        mListView.setEmptyView(activity.findViewById(android.R.id.empty));
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceDao.putGenre(getContext(), null);
        // A new query on every resume picks up bookmarks changed while the screen was hidden.
        mListAdapter.changeCursor(mEventBookmarkDao.query());
        update();
        // Tracking is skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            new SiteCatalyst(getContext(), SiteCatalystPage.FAVORITE).trackState();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the cursor so it is not kept past the fragment's life.
        mListAdapter.changeCursor(null);

        super.onDestroy();
    }

    @Override
    public boolean isEventSelected(String eventId) {
        // No row is ever reported as selected, and checkbox changes are ignored.
        return false;
    }

    @Override
    public void onEventCheckBoxChanged(String eventId, String checkState) {
    }

    /**
     * Runs on the UI thread, so removeFavorite may call it from a background thread. It requeries
     * the current cursor, relabels the header with the adapter's row count, and reports a page
     * view with the joined event ids.
     */
    @UiThread
    void update() {
        mEventBookmarkDao.updateHeader();
        if (mListAdapter != null && mListAdapter.getCursor() != null && mListAdapter.getCursor().requery()) {
            mListAdapter.notifyDataSetChanged();
        }

        if (mHeaderView != null && mListAdapter != null) {
            mHeaderView.setLabel(mListAdapter.getCount());
        }

        JalanKankouApplication.trackPageView(null);

        Cursor c = mListAdapter == null ? null : mListAdapter.getCursor();
        if (c != null && c.getCount() > 0) {
            StringBuilder sb = new StringBuilder();

            // Rewinds before the loop so iteration starts at the first row wherever the cursor was
            // left; ids "a" and "b" give "/a,b".
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                if (sb.length() > 0) sb.append(',');
                sb.append(c.getString(0));
            }

            // The slash is inserted after joining so the comma check above only sees id text.
            sb.insert(0, '/');

            JalanKankouApplication.trackPageView(sb.toString());
        }
    }

    /**
     * Runs off the UI thread: it deletes the stored id, records a path such as
     * "/favorites/bookmarkoff-tap/" plus the id, then refreshes.
     */
    @Background
    void removeFavorite() {
        mEventBookmarkDao.deleteByEventId(mRemoveEventId);
        JalanKankouApplication.trackPageView(BASE_PATH + "/bookmarkoff-tap/" + mRemoveEventId);
        update();
    }

    @Override
    public void onListViewClick(String id, String eventName, String pictureUrl, boolean checkState) {
        // The detail screen receives the id, picture URL, name and the EVENT detail type as
        // extras.
        Intent intent = new Intent(this.getActivity(),
                SpotEventDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("picture", pictureUrl);
        intent.putExtra("key_event_name", eventName);
        intent.putExtra("detail_type",
                DetailType.EVENT);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        // Header and footer positions return null here, so the long press is left unhandled.
        if (c == null) {
            return false;
        }
        // Column 0 holds the event id and column 4 the name shown in the confirmation message.
        mRemoveEventId = c.getString(0);

        OkCancelAlertDialogFragment dialog = OkCancelAlertDialogFragment
                .newInstance(String.format(getResources().getString(
                        R.string.delete_favorite_dialog_message), c
                        .getString(4)));
        dialog.setTargetFragment(this, REQUEST_CODE_DELETE);
        // The dialog reports back to this fragment with REQUEST_CODE_DELETE, and its instance is
        // kept across configuration changes.
        dialog.setRetainInstance(true);
        dialog.show(getFragmentManager(), DIALOG_TAG_DELETE);

        return true;
    }

    /**
     * Cancelling keeps the bookmark; mRemoveEventId is simply overwritten on the next long press.
     */
    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onPositiveClick(int requestCode) {
        if (requestCode == REQUEST_CODE_DELETE) {
            // お気に入りを削除
            removeFavorite();
        }
    }
}
