package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotelDetailActivityTest {

    private static HotelDetailActivity loaded(Intent intent) throws Exception {
        TestHost.onServer();
        HotelDetailActivity activity = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.name_panel_title);
        UiWait.until(() -> name.getText().length() > 0);
        return activity;
    }

    @Test
    public void fromThePlanEditorShowsTheHotelFromTheServerWithItsMapAndWebPage() throws Exception {
        // As the plan editor starts it for a hotel cassette.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class)
                .putExtra("key_hotel_id", "300001").putExtra("key_hotel_name", "浅草リバーサイドホテル");
        HotelDetailActivity activity = loaded(intent);

        assertEquals("浅草リバーサイドホテル", ((TextView) activity.findViewById(R.id.name_panel_title)).getText().toString());
        assertEquals("東京都台東区花川戸1-1", ((TextView) activity.findViewById(R.id.address)).getText().toString());

        activity.findViewById(R.id.map_icon).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventDetailMapActivity_.class.getName(), map.getComponent().getClassName());
        assertEquals("浅草リバーサイドホテル", map.getStringExtra("spot_name"));
        assertEquals(35.71, map.getDoubleExtra("lat", 0), 0.05);

        activity.findViewById(R.id.hotelDetailBrowserButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://hotel.example/yad300001/", web.getDataString());
    }

    @Test
    public void checkingTheHotelInCassetteModeReturnsItAsAdded() throws Exception {
        // As the spot selection list starts it while a cassette is being added.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class)
                .putExtra(HotelDetailActivity.INTENT_KEY_HOTEL_ID, "300001")
                .putExtra(HotelDetailActivity.INTENT_KEY_HOTEL_NAME, "浅草リバーサイドホテル")
                .putExtra(HotelDetailActivity.INTENT_KEY_IS_MODE_CASSETTE_ADD, true)
                .putExtra(HotelDetailActivity.INTENT_KEY_IS_CASSETTE_ADDED, false)
                .putExtra(HotelDetailActivity.INTENT_KEY_RYOTEI_ID, "R0002")
                .putExtra(HotelDetailActivity.INTENT_KEY_RYOTEI_TYPE, "2");
        HotelDetailActivity activity = loaded(intent);

        shadowOf(activity).clickMenuItem(R.id.cassetteAddCheck);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra(HotelDetailActivity.INTENT_KEY_IS_CASSETTE_ADDED, false));
        assertEquals("300001", result.getStringExtra(HotelDetailActivity.INTENT_KEY_ADDED_HOTEL_ID));
        assertEquals("浅草リバーサイドホテル", SharedPreferencesUtils.getSelectedName(activity));
    }

    @Test
    public void aHotelTheServerDoesNotKnowLeavesNoLoaderAndNothingToCheck() throws Exception {
        TestHost.onServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class)
                .putExtra(HotelDetailActivity.INTENT_KEY_HOTEL_ID, "399999")
                .putExtra(HotelDetailActivity.INTENT_KEY_IS_MODE_CASSETTE_ADD, true);
        HotelDetailActivity activity = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
        View loader = activity.findViewById(R.id.loadingSwitcher);
        UiWait.until(() -> loader.getVisibility() == View.GONE);

        // The check does nothing until a hotel has come.
        shadowOf(activity).clickMenuItem(R.id.cassetteAddCheck);
        assertFalse(activity.isFinishing());
    }
}
