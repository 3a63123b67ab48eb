package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The destination (J6) with its area and station tabs, and the area-name list it opens (J7). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DestinationActivityTest {

    private Application mApp;

    @Before
    public void pointAtTheServer() {
        mApp = RuntimeEnvironment.getApplication();
        TestHost.onServer();
    }

    private static Fragment tab(DestinationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ExpandableListView tree(DestinationActivity activity) {
        Fragment tab = tab(activity);
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(android.R.id.list);
    }

    /** The group whose name (column 2) is the given one, or -1. */
    private static int group(ExpandableListView tree, String name) {
        ExpandableListAdapter adapter = tree == null ? null : tree.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            if (name.equals(((Cursor) adapter.getGroup(g)).getString(2))) {
                return g;
            }
        }
        return -1;
    }

    /** Taps the child whose name (column 2) is the given one, under a group of the given name. */
    private static void tapChild(ExpandableListView tree, String groupName, String childName) {
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (!groupName.equals(((Cursor) adapter.getGroup(g)).getString(2))) {
                continue;
            }
            tree.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (childName.equals(((Cursor) adapter.getChild(g, c)).getString(2))) {
                    int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    tree.performItemClick(null, flat, adapter.getChildId(g, c));
                    return;
                }
            }
        }
        throw new AssertionError("no " + childName + " under " + groupName);
    }

    @Test
    public void theAreaTabOpensTheResultsOfTheChosenArea() throws Exception {
        DestinationActivity activity = Robolectric.buildActivity(DestinationActivity_.class).setup().get();
        UiWait.until(() -> group(tree(activity), "京都") >= 0);
        tapChild(tree(activity), "京都", "京都市");

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventListActivity_.class.getName(), results.getComponent().getClassName());
        assertEquals("261400", results.getStringExtra("large_area_code"));
        assertEquals("京都市", results.getStringExtra("title"));
    }

    @Test
    public void theStationTabOpensTheResultsAroundTheChosenStation() throws Exception {
        DestinationActivity activity = Robolectric.buildActivity(DestinationActivity_.class).setup().get();
        activity.mTabStrip.onClickTab(1);
        UiWait.until(() -> tab(activity) != null && tab(activity).getTag().equals("tab_train") && group(tree(activity), "京都") >= 0);
        tapChild(tree(activity), "京都", "京都駅");

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventListActivity_.class.getName(), results.getComponent().getClassName());
        assertEquals("S0004", results.getStringExtra("train_station_code"));
        assertEquals("京都駅", results.getStringExtra("title"));
        assertEquals(125947000, results.getIntExtra("latitude", 0));
        assertEquals(488731000, results.getIntExtra("longitude", 0));
    }

    @Test
    public void aTrainLineListsItsStationsAndOneOpensItsResults() throws Exception {
        DestinationActivity activity = Robolectric.buildActivity(DestinationActivity_.class).setup().get();
        activity.mTabStrip.onClickTab(1);
        UiWait.until(() -> tab(activity) != null && tab(activity).getTag().equals("tab_train") && group(tree(activity), "東京") >= 0);
        tapChild(tree(activity), "東京", "JR山手線");
        UiWait.until(() -> tab(activity).getTag().equals("station_list") && tab(activity).getView() != null
                && ((ListView) tab(activity).getView().findViewById(android.R.id.list)).getCount() == 2);
        assertEquals("JR山手線", activity.getSupportActionBar().getTitle().toString());
        ListView stations = tab(activity).getView().findViewById(android.R.id.list);
        stations.measure(1080, 10000);
        stations.layout(0, 0, 1080, 10000);
        int ueno = -1;
        for (int i = 0; i < stations.getChildCount(); i++) {
            if (((TextView) stations.getChildAt(i).findViewById(android.R.id.text1)).getText().toString().startsWith("上野")) {
                ueno = i;
            }
        }
        stations.performItemClick(stations.getChildAt(ueno), ueno, stations.getItemIdAtPosition(ueno));

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventListActivity_.class.getName(), results.getComponent().getClassName());
        assertEquals("L0001", results.getStringExtra("train_line_code"));
        assertEquals("S0002", results.getStringExtra("train_station_code"));
        assertEquals(128570000, results.getIntExtra("latitude", 0));
    }

    @Test
    public void anAreaNameListsTheMatchingAreasAndOneOpensItsResults() throws Exception {
        DestinationActivity activity = Robolectric.buildActivity(DestinationActivity_.class).setup().get();
        UiWait.until(() -> group(tree(activity), "京都") >= 0);
        EditText word = tab(activity).getView().findViewById(R.id.searchEditText);
        word.setText("京都");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent areaList = shadowOf(activity).getNextStartedActivity();
        assertEquals(AreaListActivity.class.getName(), areaList.getComponent().getClassName());
        assertEquals("京都", areaList.getStringExtra("title"));

        AreaListActivity areas = Robolectric.buildActivity(AreaListActivity.class, areaList).setup().get();
        ListView list = areas.findViewById(android.R.id.list);
        UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.measure(1080, 10000);
        list.layout(0, 0, 1080, 10000);
        assertEquals("京都", areas.getTitle().toString());
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        Intent results = shadowOf(areas).getNextStartedActivity();
        assertEquals(SpotEventListActivity_.class.getName(), results.getComponent().getClassName());
        assertEquals("261400", results.getStringExtra("large_area_code"));
        assertEquals("京都市", results.getStringExtra("title"));
    }

    /** A rotation keeps both trees: each recreated tab takes its retained loader's cursor again. */
    @Test
    public void aRotationKeepsTheAreaAndTheLineTrees() throws Exception {
        ActivityController<DestinationActivity_> screen = Robolectric.buildActivity(DestinationActivity_.class).setup();
        UiWait.until(() -> group(tree(screen.get()), "京都") >= 0);
        screen.recreate();
        UiWait.until(() -> group(tree(screen.get()), "京都") >= 0);
        screen.get().mTabStrip.onClickTab(1);
        UiWait.until(() -> tab(screen.get()).getTag().equals("tab_train") && group(tree(screen.get()), "東京") >= 0);
        screen.recreate();
        UiWait.until(() -> tab(screen.get()).getTag().equals("tab_train") && group(tree(screen.get()), "東京") >= 0);
    }

    /** A tab tapped just as the screen stops switches when the screen comes back, not after its state was saved. */
    @Test
    public void aTabTappedAsTheScreenStopsOpensWhenItComesBack() throws Exception {
        ActivityController<DestinationActivity_> screen = Robolectric.buildActivity(DestinationActivity_.class).setup();
        UiWait.until(() -> group(tree(screen.get()), "京都") >= 0);
        screen.get().mTabStrip.onClickTab(1);
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        screen.start().resume();
        UiWait.until(() -> tab(screen.get()).getTag().equals("tab_train") && group(tree(screen.get()), "東京") >= 0);
    }

    /** Enter on a hardware keyboard searches once: on key down, while its key up starts nothing more. */
    @Test
    public void hardwareEnterSearchesTheAreaAndTheStationOnce() throws Exception {
        DestinationActivity activity = Robolectric.buildActivity(DestinationActivity_.class).setup().get();
        UiWait.until(() -> group(tree(activity), "京都") >= 0);
        pressEnter(tab(activity), "京都");
        assertEquals(AreaListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.mTabStrip.onClickTab(1);
        UiWait.until(() -> tab(activity).getTag().equals("tab_train") && tab(activity).getView() != null);
        pressEnter(tab(activity), "上野");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static void pressEnter(Fragment tab, String word) {
        EditText box = tab.getView().findViewById(R.id.searchEditText);
        box.setText(word);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
