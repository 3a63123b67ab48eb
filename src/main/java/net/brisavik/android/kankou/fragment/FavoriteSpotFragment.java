/*
 * Shows the bookmarked spots of one genre as a list and lets the user open or remove them. The
 * genre code comes from the fragment tag and chooses both the database rows and the analytics
 * path. onActivityCreated builds the list, header and footer once. Each onResume sets the path,
 * loads a fresh cursor and calls update, which requeries, refreshes the header count and tracks
 * the page. A long press stores the spot id and opens a confirm dialog; its OK calls
 * removeFavorite, which deletes the row off the main thread and then calls update again.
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
import net.brisavik.android.kankou.dao.PreferenceDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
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

@EFragment(R.layout.fragment_favorite_list)
public class FavoriteSpotFragment extends Fragment implements
		FavoriteAdapter.SelectedSpotListener,
		AdapterView.OnItemLongClickListener,
		OkCancelAlertDialogFragment.OkCancelAlertDialogFragmentListener {

	/**
	 * Root of every analytics path this fragment reports.
	 */
	private static final String BASE_PATH = "/favorites";
	/**
	 * Set only by setPath; it keeps its previous value, or null, for a genre other than 01, 02 or
	 * 04.
	 */
	private String mPath;

	private static final String DIALOG_TAG_DELETE = "delete";
	/**
	 * Sent with the dialog as the target request code and matched again in onPositiveClick.
	 */
	private static final int REQUEST_CODE_DELETE = 1;

	/**
	 * Non-selectable list header whose label shows the number of bookmarks.
	 */
	private SightseeingListHeaderView mHeaderView;
	@ViewById(android.R.id.list)
	ListView mListView;
	/**
	 * Created with no cursor in onActivityCreated; onResume supplies a cursor and onDestroy
	 * releases it.
	 */
	FavoriteAdapter mListAdapter;
	private SpotBookmarkDao mSpotBookmarkDao;

	/**
	 * Spot id waiting for delete confirmation
	 */
	private String mRemoveSpotId;

	/**
	 * Genre code of this list
	 */
	private String mGenre;
	
	/**
	 * Application context, so the DAO and the adapter do not hold on to the activity.
	 */
	private Context mAppContext;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mAppContext = context.getApplicationContext();
		mSpotBookmarkDao = new SpotBookmarkDao(mAppContext);
		
		// The fragment tag holds the genre code
		mGenre = getTag();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		FragmentActivity activity = getActivity();
		Resources resources = getResources();
		SightseeingListHeaderView spotList = (SightseeingListHeaderView) activity.findViewById(R.id.empty_header);
		// The header inside the empty view always shows a count of zero.
		spotList.setLabel(0);

		SightseeingListFooterView emptyView = (SightseeingListFooterView) activity.findViewById(R.id.empty_footer);
		emptyView.setLoadMoreVisibility(View.GONE);
		// The empty view and the list footer get the same text, formatted with the bookmark limit.
		emptyView.setDescriptionText(
				resources.getString(R.string.favorite_footer_max_bookmark_count_text,
                        String.valueOf(BookmarkUtil.MAX_BOOKMARK_COUNT)));

		// Inflated with no parent because ListView sets the layout params when the view is added.
		mHeaderView = (SightseeingListHeaderView) getActivity().getLayoutInflater()
				.inflate(R.layout.sightseeing_list_header, null);
		// Header and footer are added before setAdapter, which older platform versions require.
		// Passing null data makes getItemAtPosition return null for them.
		mListView.addHeaderView(mHeaderView, null, false);

		SightseeingListFooterView listFooter = (SightseeingListFooterView) getActivity().getLayoutInflater()
				.inflate(R.layout.sightseeing_list_footer, null);
		listFooter.setLoadMoreVisibility(View.GONE);
		listFooter.setDescriptionText(
				resources.getString(R.string.favorite_footer_max_bookmark_count_text,
						String.valueOf(BookmarkUtil.MAX_BOOKMARK_COUNT)));
		mListView.addFooterView(listFooter, null, false);

		// Starts with no cursor; onResume supplies the real one.
		mListAdapter = new FavoriteAdapter(mAppContext, null, this, true, false);
		mListView.setAdapter(mListAdapter);
		mListView.setEmptyView(activity.findViewById(android.R.id.empty));
		mListView.setDivider(null);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must run before update, which reads mPath.
		setPath();

		PreferenceDao.putGenre(mAppContext, mGenre);
		// changeCursor closes the previous cursor, so each resume swaps in a fresh query without
		// leaking the old one.
		mListAdapter.changeCursor(mSpotBookmarkDao.queryByGenreCode(mGenre));

		update();

		SiteCatalyst siteCatalyst = new SiteCatalyst(mAppContext, SiteCatalystPage.FAVORITE);
		siteCatalyst.trackState();
	}

	@Override
	public void onDestroy() {
		// Closes the current cursor before the fragment goes away.
		mListAdapter.changeCursor(null);
		super.onDestroy();
	}

	/**
	 * Maps the genre to a sub-path, e.g. "02" gives "/favorites/eat".
	 */
	private void setPath() {
		if ("01".equals(mGenre)) {
			mPath = BASE_PATH + "/see";
		} else  if ("02".equals(mGenre)) {
			mPath = BASE_PATH + "/eat";
		} else  if ("04".equals(mGenre)) {
			mPath = BASE_PATH + "/other";
		}
	}

	@UiThread
	void update() {
		mSpotBookmarkDao.updateHeader(mGenre);
		// Reload the list from the database
		if (mListAdapter != null && mListAdapter.getCursor() != null) {
			// requery returns false on failure; the adapter is then not notified.
			if (mListAdapter.getCursor().requery()) {
				mListAdapter.notifyDataSetChanged();
			}
		}
		if (mHeaderView != null && mListAdapter != null) {
			// The adapter counts only cursor rows, so the header and footer are not included in
			// the label.
			mHeaderView.setLabel(mListAdapter.getCount());
		}
		JalanKankouApplication.trackPageView(mPath);

		// Track the page again with the comma-separated ids of all listed spots
		Cursor cursor = (mListAdapter != null) ? mListAdapter.getCursor() : null;
		if (cursor != null && cursor.getCount() > 0) {
			StringBuilder sb = new StringBuilder();
			// Rewinds the cursor so every row is visited whatever position it was left at.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(cursor.getString(0));
			}
			sb.insert(0,'/');
			// Example: mPath "/favorites/see" and ids "a" and "b" give "/favorites/see/a,b".
			sb.insert(0,mPath);
			
			JalanKankouApplication.trackPageView(sb.toString());
		}
	}

	/**
	 * Removes the confirmed spot from the favorites.
	 */
	@Background
	void removeFavorite() {
		// Runs on a background thread. The id was stored by onItemLongClick before the dialog
		// opened.
		mSpotBookmarkDao.deleteBySpotId(mRemoveSpotId);
		JalanKankouApplication.trackPageView(BASE_PATH + "/bookmarkoff-tap/" + mRemoveSpotId);
		// The subclass posts update to the main thread, so list changes happen there.
		update();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns the adapter cursor moved to that row, or null for the header or footer, which
		// ends the method with false.
		Cursor cursor = (Cursor) (parent.getItemAtPosition(position));
		if (cursor != null) {
			// Column 0 is the spot id, the same column that update reports.
			mRemoveSpotId = cursor.getString(0);
			OkCancelAlertDialogFragment newFrag = OkCancelAlertDialogFragment.newInstance(
                    String.format(getResources().getString(R.string.delete_favorite_dialog_message), cursor.getString(4)));
			// Lets the dialog call back onPositiveClick or onCancel on this fragment with
			// REQUEST_CODE_DELETE.
			newFrag.setTargetFragment(this, REQUEST_CODE_DELETE);
			newFrag.setRetainInstance(true);
			newFrag.show(getFragmentManager(), DIALOG_TAG_DELETE);
			return true;
		}
		return false;
	}

	@Override
	public void onSpotCheckBoxChanged(String spotId, String spotName, String spotImageUrl) {
	}

	@Override
	public boolean isSpotSelected(String spotId) {
		// No row is ever shown as selected in this list.
		return false;
	}

	@Override
	public void onListViewClick(String id, String nodeName, String picture, boolean isDetailLog) {
		Intent intent = new Intent(getActivity(), SpotEventDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("picture", picture);
		intent.putExtra("key_spot_name", nodeName);
		// The tag is the same genre code as mGenre.
		intent.putExtra("detail_type", getDetailType(getTag()));
		startActivity(intent);
	}

	/**
	 * Any tag other than 01, 02 or 04 gives null.
	 */
	private DetailType getDetailType(String tag) {
		if ("01".equals(tag)) {
			return DetailType.SPOT;
		} else	if ("02".equals(tag)) {
			return DetailType.GOURMET;
		} else	if ("04".equals(tag)) {
			return DetailType.OTHER;
		}
		return null;
	}

	@Override
	public void onPositiveClick(int requestCode) {
		// Only the delete request acts; any other code is ignored.
		switch (requestCode) {
			case REQUEST_CODE_DELETE:
				removeFavorite();
				break;
			default:
				break;
		}
	}

	@AfterViews
	void initAfterViews() {
	}

	@Override
	public void onCancel(int requestCode) {
	}

}
