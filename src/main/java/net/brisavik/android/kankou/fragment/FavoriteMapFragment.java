/*
 * Shows bookmarked spots or events as markers on a map, with a ViewPager of cards kept in step
 * with those markers. The host activity's SwitchMapFragmentHelper reports each tab choice to
 * onTabSelected. That method picks a genre and a loader, attaches the matching pager adapter and
 * starts the load. onLoadFinished clears the previous overlay and builds a new one from the
 * cursor; a result that arrives before onMapReady is held in mPendingLoader and mPendingCursor and
 * replayed there. Marker clicks move the pager, and page changes select the matching marker,
 * because both use row positions of the same cursor.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.SpotEventDetailActivity;
import net.brisavik.android.kankou.adapter.FavoriteEventViewPagerAdapter;
import net.brisavik.android.kankou.adapter.FavoriteSpotViewPagerAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.helper.SpotEventDetailHelper;
import net.brisavik.android.kankou.maps.KankouCursorOverlay;
import net.brisavik.android.kankou.maps.MapV2Util;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.util.PermissionUtil;
import net.brisavik.android.kankou.util.SwitchMapFragmentHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * お気に入り地図画面のフラグメント.
 */
@EFragment
public class FavoriteMapFragment extends Fragment implements MapV2Util.OnCenterChangeListener,
															 LoaderManager.LoaderCallbacks<Cursor>,
															 MapV2Util.OnMarkerClickedListener,
															 SwitchMapFragmentHelper.OnTabSelectedListener {

	/**
	 * Bundle key that carries the genre code from onTabSelected to onCreateLoader.
	 */
	private final static String KEY_GENRE = "genre";

	/**
	 * Tabs 0 to 2 all share the spot loader id and differ only in the genre argument; tab 3 uses
	 * the event loader.
	 */
	private static final int LOADER_FAVORITE_MAP_SPOT = 1;
	private static final int LOADER_FAVORITE_MAP_EVENT = 2;

	// State
	@InstanceState
	int		mTabIndex;
	@InstanceState
	boolean	mInitialSearch		= true;
	/**
	 * Not saved with the instance state, so each new fragment instance starts at true; only the
	 * first onMapReady on an instance moves the camera to the default location.
	 */
	boolean	mInitialStart		= true;

	// View Objects
	@ViewById(R.id.viewpager)
	ViewPager				mViewPager;
	@ViewById(R.id.empty_message)
	TextView				mEmptyMessage;

	// Application Container
	private Context 				mAppContext;
	private SwitchMapFragmentHelper mSwitchMapFragmentHelper;
	private GoogleMap mGoogleMap;
	private MapV2Util				mMapV2Util;
	/**
	 * Overlay for the result now on screen, or null before the first draw and after clearOverlay;
	 * marker index, cursor row and pager page share the same position.
	 */
	private MapV2Util.ItemizedOverlay	mOverlay;

	private FavoriteSpotViewPagerAdapter mFavoriteSpotViewPagerAdapter;
	private FavoriteEventViewPagerAdapter mFavoriteEventViewPagerAdapter;

	/**
	 * Last cursor drawn, compared by identity in onLoadFinished.
	 */
	private Cursor					mPrevCursor;

	/**
	 * Result delivered before the map helper exists; drawn once the map is ready.
	 */
	private Loader<Cursor>			mPendingLoader;
	/**
	 * Paired with mPendingLoader; only the latest pending result is kept, and an earlier one is
	 * overwritten.
	 */
	private Cursor					mPendingCursor;

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// Keeps the application context for map initialization, the empty loader and analytics.
		mAppContext = context.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_spot_event_map, container, false);
		MapsInitializer.initialize(mAppContext);
		return view;
	}

	/**
	 * Looks up the child map fragment from the inflated layout and requests the GoogleMap
	 * asynchronously. If no SupportMapFragment is found, mMapV2Util stays null and every load
	 * result stays pending.
	 */
	@AfterViews
	void initAfterViews() {
		FragmentManager fragmentManager = getChildFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.map_fragment);
		if (fragment instanceof SupportMapFragment) {
			SupportMapFragment mapFragment = (SupportMapFragment) fragment;

			final OnMapReadyCallback callback = new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mGoogleMap = googleMap;
					mMapV2Util = new MapV2Util(mAppContext, mGoogleMap);
					// The my-location layer is enabled only when the location permission group is
					// already granted; no permission is requested here.
					if (PermissionUtil.checkSelfPermissionGroup(getContext(),
							PermissionUtil.PERMISSION_GROUP_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						mMapV2Util.setMyLocationEnabled(true);
					}
					if (mInitialStart) {
						mMapV2Util.setDefaultLocation();
						mInitialStart = false;
					}
					mMapV2Util.setOnCenterChangeListener(FavoriteMapFragment.this);
					// A load that finished before the map was ready is drawn now; the fields are
					// cleared first, so a later onMapReady cannot draw the same result again.
					if (mPendingLoader != null) {
						Loader<Cursor> pendingLoader = mPendingLoader;
						Cursor pendingCursor = mPendingCursor;
						mPendingLoader = null;
						mPendingCursor = null;
						onLoadFinished(pendingLoader, pendingCursor);
					}
				}
			};
			mapFragment.getMapAsync(callback);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both adapters start with no cursor; onLoadFinished fills the one that belongs to the
		// current tab.
		mFavoriteSpotViewPagerAdapter = new FavoriteSpotViewPagerAdapter(getActivity(), null);
		mFavoriteEventViewPagerAdapter = new FavoriteEventViewPagerAdapter(getActivity(), null);

		mFavoriteSpotViewPagerAdapter.setOnItemClickListener(new FavoriteSpotViewPagerAdapter.SelectedSpotListener() {
			@Override
			public void onItemClicked(View v, int position) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					// Spot rows are read by column position: column 0 is sent as id, 7 as picture
					// and 1 as key_spot_name, and column 2 is mapped to a DetailType.
					Cursor cursor = mFavoriteSpotViewPagerAdapter.getItemAtPosition(position);
					String spotCode = cursor.getString(0);
					String imageUrl = cursor.getString(7);
					String spotName = cursor.getString(1);
					String genre = cursor.getString(2);
					DetailType detailType = SpotEventDetailHelper.getDetailTypeOnFavorite(genre);
					Intent intent = new Intent(activity, SpotEventDetailActivity.class);
					intent.putExtra("id", spotCode);
					intent.putExtra("picture", imageUrl);
					intent.putExtra("key_spot_name", spotName);
					intent.putExtra("detail_type", detailType);
					startActivity(intent);
				}
			}
		});

		mFavoriteEventViewPagerAdapter.setOnItemClickListener(new FavoriteEventViewPagerAdapter.SelectedEventListener() {
			@Override
			public void onItemClicked(View v, int position) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					// Event rows use the same columns 0 and 1, take the picture from column 5 and
					// always open as DetailType.EVENT.
					Cursor cursor = mFavoriteEventViewPagerAdapter.getItemAtPosition(position);
					String spotCode = cursor.getString(0);
					String imageUrl = cursor.getString(5);
					String spotName = cursor.getString(1);
					Intent intent = new Intent(activity, SpotEventDetailActivity.class);
					intent.putExtra("id", spotCode);
					intent.putExtra("picture", imageUrl);
					intent.putExtra("key_event_name", spotName);
					intent.putExtra("detail_type", DetailType.EVENT);
					startActivity(intent);
				}
			}
		});

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// The page position is used as the marker index, so swiping to page 3 shows and
				// selects marker 3.
				mOverlay.showMarker(position);
				mOverlay.setSelectedIndex(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		FragmentActivity activity = getActivity();
		if (activity instanceof FavoriteMapFragmentListener) {
			FavoriteMapFragmentListener listener = (FavoriteMapFragmentListener) activity;
			// Tabs are only reported when the host implements FavoriteMapFragmentListener; without
			// one, onTabSelected never runs and nothing loads.
			mSwitchMapFragmentHelper = listener.getSwitchMapFragmentHelper();
			mSwitchMapFragmentHelper.setOnTabSelectedListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mViewPager != null) {
			// Removes the page listener together with the view, so it is not left on the old
			// ViewPager.
			mViewPager.clearOnPageChangeListeners();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mSwitchMapFragmentHelper != null) {
			// Unregisters this fragment, so the helper stops calling into it after detach.
			mSwitchMapFragmentHelper.setOnTabSelectedListener(null);
		}
	}

	@Override
	public void onTabSelected(SwitchMapFragmentHelper helper, int position) {
		// タブ選択時の処理
		mTabIndex = position;

		FragmentActivity activity = getActivity();
		if (activity instanceof ProgressBarIndeterminateInterface) {
			ProgressBarIndeterminateInterface progressInterface = (ProgressBarIndeterminateInterface) activity;
			progressInterface.setProgressVisibility(false);
		}

		// Both loaders are destroyed because initLoader reuses an existing loader with the same id
		// and ignores new arguments; without this step, moving from tab 0 to tab 1 would keep the
		// genre "01" query.
		getLoaderManager().destroyLoader(LOADER_FAVORITE_MAP_SPOT);
		getLoaderManager().destroyLoader(LOADER_FAVORITE_MAP_EVENT);

		// ローダの生成
		int loaderId;
		PagerAdapter adapter;
		String genreCode;
		// Example: position 2 gives the spot loader, genre "04" and the spot adapter; any position
		// outside 0 to 3 loads nothing but is still tracked.
		switch (mTabIndex) {
		case 0:
			loaderId = LOADER_FAVORITE_MAP_SPOT;
			genreCode = "01";
			adapter = mFavoriteSpotViewPagerAdapter;
			break;
		case 1:
			loaderId = LOADER_FAVORITE_MAP_SPOT;
			genreCode = "02";
			adapter = mFavoriteSpotViewPagerAdapter;
			break;
		case 2:
			loaderId = LOADER_FAVORITE_MAP_SPOT;
			genreCode = "04";
			adapter = mFavoriteSpotViewPagerAdapter;
			break;
		case 3:
			loaderId = LOADER_FAVORITE_MAP_EVENT;
			genreCode = "event";
			adapter = mFavoriteEventViewPagerAdapter;
			break;
		default:
			loaderId = -1;
			genreCode = null;
			adapter = null;
			break;
		}
		if (genreCode != null && adapter != null && loaderId > 0) {
			// ローダに渡すパラメータ
			Bundle args = new Bundle();
			args.putString(KEY_GENRE, genreCode);

			// ViewPagerのアダプターを設定
			mViewPager.setAdapter(adapter);
			// カーソル読み込み
			getLoaderManager().initLoader(loaderId, args, this);
		}

		new SiteCatalyst(mAppContext, SiteCatalystPage.FAVORITE_MAP).trackState();
	}

	@Override
	public void onCenterChange(MapV2Util mv, LatLng prevCenter, LatLng currCenter, boolean move) {
		// 地図の移動中に呼び出されるコールバック

		FragmentActivity activity = getActivity();
		// Hides the progress indicator on every map movement; the center positions and the move
		// flag are not used.
		if (activity instanceof ProgressBarIndeterminateInterface) {
			ProgressBarIndeterminateInterface progressInterface = (ProgressBarIndeterminateInterface) activity;
			progressInterface.setProgressVisibility(false);
		}
	}

	@Override
	public void OnMarkerClicked(MapV2Util.Overlay overlay, Marker marker, int position) {
		// マーカーのクリック時

		if (overlay instanceof MapV2Util.ItemizedOverlay) {
			MapV2Util.ItemizedOverlay itemizedOverlay = (MapV2Util.ItemizedOverlay) overlay;
			// Setting the pager item then triggers onPageSelected, which selects the same index
			// again and shows the marker.
			itemizedOverlay.setSelectedIndex(position);
		}

		mViewPager.setCurrentItem(position, true);
	}

	/*=================================================================================================
	 * Loader Callbacks.
	 *=================================================================================================*/
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Without args or an attached activity, an EmptyCursorLoader is returned, and
		// onLoadFinished ignores its results.
		if (args != null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				switch (id) {
				case LOADER_FAVORITE_MAP_SPOT:
					String genre = args.getString(KEY_GENRE);
					// Spot bookmarks are filtered by the genre code that the tab put into args.
					return new SpotBookmarkDao(activity).getCursorLoaderByGenreCodeAndLatLngFlg(genre, true);
				case LOADER_FAVORITE_MAP_EVENT:
					return new EventBookmarkDao(activity).getCursorLoader(true);
				}
			}
		}
		return new EmptyCursorLoader(mAppContext);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader instanceof EmptyCursorLoader) {
			// EmptyCursorLoaderの結果は無視する
			return;
		}
		if (mMapV2Util == null) {
			// Drawn from onMapReady once the map helper exists.
			mPendingLoader = loader;
			mPendingCursor = cursor;
			return;
		}
		// The same cursor object delivered again means no change, so the redraw is skipped.
		if (mPrevCursor == cursor) {
			return;
		}
		mPrevCursor = cursor;
		// mPrevCursor is recorded even when the activity is gone, so that cursor is not drawn
		// later.
		if (getActivity() == null) return;

		// Old markers are removed before the new overlay is built; the loader id decides between
		// the event and the spot column layout.
		clearOverlay();
		if (loader.getId() == LOADER_FAVORITE_MAP_EVENT) {
			createEventOverlay(cursor);
		} else {
			createSpotOverlay(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the pending result and gives null to both adapters, so no view keeps reading the
		// cursor the loader is resetting.
		mPendingLoader = null;
		mPendingCursor = null;
		clearOverlay();
		updateEventViewPagerCursor(null);
		updateSpotViewPagerCursor(null);
	}

	/*=================================================================================================
	 * Data Load.
	 *=================================================================================================*/
	/**
	 * マップ上のオーバーレイをクリア.
	 */
	void clearOverlay() {
		// mOverlay is only set after mMapV2Util exists, so clear() is called only when the map
		// helper is present.
		if (mOverlay != null) {
			mMapV2Util.clear();
			mOverlay = null;
		}
	}

	/**
	 * Pin type for each row comes from its genre code rather than from a fixed value.
	 */
	static class FavoriteMapCursorOverlay extends KankouCursorOverlay {
		public FavoriteMapCursorOverlay(Cursor cursor, int idColumn, int nameColumn, int typeColumn,
										int rateColumn) {
			super(cursor, idColumn, nameColumn, typeColumn, rateColumn);
		}

		@Override
		public int getType(Cursor cursor) {
			// Example: a type column holding "02" gives pin type 2, and an unrecognised code falls
			// back to 1; a type column index of 0 or less gives 10, though both callers pass
			// positive columns (6 and 8).
			if (mTypeCol > 0) {
				// ジャンルコードからピンの種類を決める
				if ("01".equals(cursor.getString(mTypeCol))) {
					return 1;
				} else if ("02".equals(cursor.getString(mTypeCol))) {
					return 2;
				} else if ("04".equals(cursor.getString(mTypeCol))) {
					return 4;
				} else {
					return 1;
				}
			} else {
				// タイプ列がない場合は10を返す
				return 10;
			}
		}
	}

	/**
	 * マップ上のマーカーのオーバーレイを作成
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void createEventOverlay(Cursor cursor) {
		// 地図上にカーソルデータのマーカーを表示するためのクラスを作成する
		mOverlay = new FavoriteMapCursorOverlay(cursor,
												21, 20, 6,
												-1);
		// Columns 21, 20 and 6 serve as id, name and type; -1 means no rate column. The UI steps
		// below run in order, so markers exist before showViewPager reads them.
		mMapV2Util.addOverlay(mOverlay);

		// ViewPagerを更新する
		updateEventViewPagerCursor(cursor);
		// マーカーを地図上に配置する
		populateOverlay();

		// Marker clicks are reported to OnMarkerClicked, which moves the pager to the clicked
		// index.
		mOverlay.setOnMarkerClickedListener(this);

		showViewPager(cursor);
	}

	/**
	 * マップ上のマーカーのオーバーレイを作成
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void createSpotOverlay(Cursor cursor) {
		// 地図上にカーソルデータのマーカーを表示するためのクラスを作成する
		mOverlay = new FavoriteMapCursorOverlay(cursor,
												21, 20, 8,
												2);
		// Spot rows use column 8 for the genre and column 2 as the rate column, while event rows
		// have no rate column.
		mMapV2Util.addOverlay(mOverlay);
		// ViewPagerを更新する
		updateSpotViewPagerCursor(cursor);
		// マーカーを地図上に配置する
		populateOverlay();

		mOverlay.setOnMarkerClickedListener(this);

		showViewPager(cursor);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void showViewPager(Cursor cursor) {
		// With rows but no markers, the pager is hidden and the empty message is shown; with
		// markers, the first one is selected to match pager page 0. A cursor with no rows leaves
		// both views as they were.
		if (cursor.getCount() > 0) {
			List<Marker> markers = mOverlay.getMarkers();
			Marker m = markers.isEmpty() ? null : markers.get(0);
			if (m != null) {
				mViewPager.setVisibility(View.VISIBLE);
				mEmptyMessage.setVisibility(View.GONE);
				mOverlay.setSelectedIndex(0);
			} else {
				mViewPager.setVisibility(View.GONE);
				mEmptyMessage.setVisibility(View.VISIBLE);
			}
			FragmentActivity activity = getActivity();
			if (activity instanceof ProgressBarIndeterminateInterface) {
				ProgressBarIndeterminateInterface progressInterface = (ProgressBarIndeterminateInterface) activity;
				progressInterface.setProgressVisibility(false);
			}
		}
	}

	/**
	 * ViewPagerを更新.
	 *
	 * @param cursor 表示するカーソル
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void updateEventViewPagerCursor(Cursor cursor) {
		// The adapter is null before onActivityCreated, and a cursor passed in then is dropped.
		if (mFavoriteEventViewPagerAdapter != null) {
			mFavoriteEventViewPagerAdapter.changeCursor(cursor);
		}
	}

	/**
	 * ViewPagerを更新.
	 *
	 * @param cursor 表示するカーソル
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void updateSpotViewPagerCursor(Cursor cursor) {
		if (mFavoriteSpotViewPagerAdapter != null) {
			mFavoriteSpotViewPagerAdapter.changeCursor(cursor);
		}
	}

	/**
	 * マーカーを地図上に配置.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void populateOverlay() {
		// Markers are placed and the camera is fitted to the overlay's bounds only while the
		// fragment is attached.
		if (getActivity() != null) {
			// マーカーを地図上に配置する
			mOverlay.populate();
			mMapV2Util.showOverlayBounds(mOverlay, true);
		}
	}

	/**
	 * Implemented by the host activity to hand over the helper that reports tab changes.
	 */
	public interface FavoriteMapFragmentListener {
		/** 地図フラグメント切り替えヘルパーを取得 */
		SwitchMapFragmentHelper getSwitchMapFragmentHelper();
	}
}
