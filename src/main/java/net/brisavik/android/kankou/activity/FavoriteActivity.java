/*
 * Favorites screen with spot, gourmet, other and event tabs plus a map view, all shown in
 * R.id.fragment_container and switched by one SwitchMapFragmentHelper. initAfterViews builds the
 * tabs, picks the first tab from the saved genre preference and commits the helper. Two menu items
 * switch between map and list mode, and their visibility follows the helper's mode. mIsMapMode
 * survives recreation, and fragments reach the helper through the two getter interfaces.
 */
package net.brisavik.android.kankou.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.PreferenceDao;
import net.brisavik.android.kankou.fragment.FavoriteEventFragment_;
import net.brisavik.android.kankou.fragment.FavoriteMapFragment;
import net.brisavik.android.kankou.fragment.FavoriteMapFragment_;
import net.brisavik.android.kankou.fragment.FavoriteSpotFragment_;
import net.brisavik.android.kankou.ui.SlidingTabStrip;
import net.brisavik.android.kankou.util.SwitchFragmentHelper;
import net.brisavik.android.kankou.util.SwitchFragmentListener;
import net.brisavik.android.kankou.util.SwitchMapFragmentHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

/**
 * マイお気に入り(スポット・イベント)の画面
 *
 */
@EActivity(R.layout.activity_favorite)
@OptionsMenu(R.menu.activity_spot_event_list)
public class FavoriteActivity extends AbstractBaseActivity
    implements SwitchFragmentHelper.SwitchControllerFragmentListener, FavoriteMapFragment.FavoriteMapFragmentListener {
    /**
     * Genre codes compared with PreferenceDao.getGenre; they are also the fragment tags for the
     * three spot tabs.
     */
    public static final String TAG_SPOT = "01";
    public static final String TAG_GOURMET = "02";
    public static final String TAG_OTHERS = "04";
    
    /**
     * Ids given to setTabId; setInitialTab in initAfterViews receives the same numbers as
     * literals.
     */
    public static final int TAB_ID_SPOT = 0;
    public static final int TAB_ID_GOURMET = 1;
    public static final int TAB_ID_OTHER = 2;
    public static final int TAB_ID_EVENT = 3;

    /**
     * 切り替え時のタグ
     */
    public static final String TAG_MAP = "tag_map";
    public static final String TAG_EVENT = "event";

    /**
     * MapFragmentの管理を行うユーティリティ
     */
    SwitchMapFragmentHelper mSwitchMapFragmentHelper;

    /**
     * リストからマップへの切り替えボタン
     */
    @OptionsMenuItem(R.id.menuitem_list_to_map)
    MenuItem mMenuItemListToMap;

    /**
     * マップからリストへの切り替えボタン
     */
    @OptionsMenuItem(R.id.menuitem_map_to_list)
    MenuItem mMenuItemMapToList;

    /**
     * タブレベル(ActionBarレベル)のタブ
     */
    @ViewById(R.id.tabstrip) SlidingTabStrip mTabStrip;

    /** MapFragmentのモード(List/Mapの切り替え)を保持する */
    @InstanceState boolean mIsMapMode;

    private boolean mInitialStart;

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True only with no saved state. It gates applying mIsMapMode in initAfterViews.
		mInitialStart = savedInstanceState == null;
	}

	@AfterViews
    void initAfterViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Fragmentの管理ユーティリティ
        mSwitchMapFragmentHelper = new SwitchMapFragmentHelper(this);
        SwitchFragmentHelper.FragmentHelper helper;

        // The three spot tabs share FavoriteSpotFragment_ and differ only by their fragment tag.
        helper = mSwitchMapFragmentHelper.newFragmentHelper()
            .setTabId(TAB_ID_SPOT).setText(R.string.spot_event_tab_spot)
            .setTabListener(new SwitchFragmentListener<>(
                this, R.id.fragment_container, TAG_SPOT, FavoriteSpotFragment_.class
            ));
        mSwitchMapFragmentHelper.addTab(helper);

        helper = mSwitchMapFragmentHelper.newFragmentHelper()
            .setTabId(TAB_ID_GOURMET).setText(R.string.spot_event_tab_gourmet)
            .setTabListener(new SwitchFragmentListener<>(
                    this, R.id.fragment_container, TAG_GOURMET, FavoriteSpotFragment_.class
            ));
        mSwitchMapFragmentHelper.addTab(helper);

        helper = mSwitchMapFragmentHelper.newFragmentHelper()
            .setTabId(TAB_ID_OTHER).setText(R.string.spot_event_tab_other)
            .setTabListener(new SwitchFragmentListener<>(
                    this, R.id.fragment_container, TAG_OTHERS, FavoriteSpotFragment_.class
            ));
        mSwitchMapFragmentHelper.addTab(helper);

        helper = mSwitchMapFragmentHelper.newFragmentHelper()
            .setTabId(TAB_ID_EVENT).setText(R.string.spot_event_tab_event)
            .setTabListener(new SwitchFragmentListener<>(
                    this, R.id.fragment_container, TAG_EVENT, FavoriteEventFragment_.class
            ));
        mSwitchMapFragmentHelper.addTab(helper);

        // The map is not a tab; it is registered as the separate map helper, whose listener swaps
        // FavoriteMapFragment_ into the same container.
        helper = mSwitchMapFragmentHelper.newMapFragmentHelper()
            .setTabListener(new SwitchFragmentListener<>(
                    this, R.id.fragment_container, TAG_MAP, FavoriteMapFragment_.class
            ));
        mSwitchMapFragmentHelper.setMapFragmentHelper((SwitchMapFragmentHelper.MapFragmentHelper) helper);
        
        // タブレベルのタブ
        mSwitchMapFragmentHelper.setSlidingTabStrip(mTabStrip);

        // 表示されるタブのデフォルト設定
        int defaultTab = 0;
        // Mapping: "02" gives 1, "04" gives 2, null gives 3 (event), and "01" or any other value
        // such as "03" keeps 0 (spot).
        final String defaultGenre = PreferenceDao.getGenre(this);
        if (!TAG_SPOT.equals(defaultGenre)) {
            if (TAG_GOURMET.equals(defaultGenre)) {
                defaultTab = 1;
            } else if (TAG_OTHERS.equals(defaultGenre)) {
                defaultTab = 2;
            } else if (defaultGenre == null) {
                defaultTab = 3;
            }
        }
        // タブを表示(初期表示の設定が終われば表示される)
        mSwitchMapFragmentHelper.setInitialTab(defaultTab);
        // Commit only after the initial tab is chosen.
        mSwitchMapFragmentHelper.commit();
        // On a fresh start mIsMapMode still holds its default false, so this branch sets normal
        // mode.
        if(mInitialStart){
			mSwitchMapFragmentHelper.setMode(mIsMapMode ? SwitchMapFragmentHelper.MODE_MAP : SwitchMapFragmentHelper.MODE_NORMAL);
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Only the up buttons finish the screen and return true; every other item goes to the
        // superclass.
        if (itemId == android.R.id.home || itemId == R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OptionsItem(R.id.menuitem_list_to_map)
    void switchToMap() {
        // The helper's mode and mIsMapMode change even if the menu items are not yet bound.
        mSwitchMapFragmentHelper.setMode(SwitchMapFragmentHelper.MODE_MAP);
        if (mMenuItemListToMap != null && mMenuItemMapToList != null) {
            mMenuItemListToMap.setVisible(false);
            mMenuItemMapToList.setVisible(true);
        }
        mIsMapMode = true;
    }

    @OptionsItem(R.id.menuitem_map_to_list)
    void switchToList() {
        mSwitchMapFragmentHelper.setMode(SwitchMapFragmentHelper.MODE_NORMAL);
        if (mMenuItemListToMap != null && mMenuItemMapToList != null) {
            mMenuItemListToMap.setVisible(true);
            mMenuItemMapToList.setVisible(false);
        }
        mIsMapMode = false;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 現在のモードに合わせて切り替えボタンの表示を設定する
        if (mSwitchMapFragmentHelper.getMode() == SwitchMapFragmentHelper.MODE_MAP) {
            mMenuItemListToMap.setVisible(false);
            mMenuItemMapToList.setVisible(true);
        } else {
            mMenuItemListToMap.setVisible(true);
            mMenuItemMapToList.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public SwitchFragmentHelper getSwitchFragmentHelper() {
        // Both getters return the same helper, since SwitchMapFragmentHelper fills both roles.
        return mSwitchMapFragmentHelper;
    }

    @Override
    public SwitchMapFragmentHelper getSwitchMapFragmentHelper() {
        return mSwitchMapFragmentHelper;
    }
}
