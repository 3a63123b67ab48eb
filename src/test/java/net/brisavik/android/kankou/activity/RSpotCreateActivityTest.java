package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSpotCreateActivityTest {

    @Test
    public void asksForTheGenreThenSavesTheSpotLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RSpotCreateActivity_.class)
                .putExtra(RSpotCreateActivity.INTENT_KEY_WORD, "白川郷").putExtra(RSpotCreateActivity.INTENT_KEY_VERSION, "v1");
        final RSpotCreateActivity activity = Robolectric.buildActivity(RSpotCreateActivity_.class, intent).setup().get();
        final EditText name = activity.findViewById(R.id.spot_name);
        UiWait.until(() -> "白川郷".equals(name.getText().toString()));

        activity.findViewById(R.id.btn_create_spot).performClick();
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("ジャンルを入力してください", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((Spinner) activity.findViewById(R.id.spot_genre)).setSelection(5);
        ((EditText) activity.findViewById(R.id.spot_description)).setText("合掌造りの集落");
        activity.findViewById(R.id.btn_create_spot).performClick();
        UiWait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long id = shadowOf(activity).getResultIntent().getLongExtra(RSpotCreateActivity.INTENT_KEY_ID, -1);
        RyoteiCassetteList.CassetteContents contents = contents(app, id);
        assertEquals("白川郷", contents.contentsName);
        assertEquals("合掌造りの集落", contents.description);
        assertEquals("5", contents.originalSpotGenre);
        assertEquals("v1", contents._version);
    }

    @Test
    public void keepsTheSpotsPositionAndDescriptionWhenReopenedByItsIdAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RSpotCreateActivity_.class)
                .putExtra(RSpotCreateActivity.INTENT_KEY_WORD, "浅草寺").putExtra(RSpotCreateActivity.INTENT_KEY_VERSION, "v1");
        RSpotCreateActivity activity = Robolectric.buildActivity(RSpotCreateActivity_.class, intent).setup().get();
        // A tap on the map before any location is known opens the position screen.
        mapOf(activity).performMapClick(new LatLng(35.0, 139.0));
        Intent position = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSpotPositionSettingActivity_.class.getName(), position.getComponent().getClassName());
        shadowOf(activity).receiveResult(position, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 35.7101).putExtra("longitude", 139.7989));
        ((Spinner) activity.findViewById(R.id.spot_genre)).setSelection(2);
        ((EditText) activity.findViewById(R.id.spot_description)).setText("雷門");
        long id = save(activity);
        assertEquals(35.7101, contents(app, id).latitude, 1e-9);

        intent.putExtra(RSpotCreateActivity.INTENT_KEY_ID, id);
        activity = Robolectric.buildActivity(RSpotCreateActivity_.class, intent).setup().get();
        final EditText description = activity.findViewById(R.id.spot_description);
        mapOf(activity);
        UiWait.until(() -> "雷門".equals(description.getText().toString()));
        ((EditText) activity.findViewById(R.id.spot_name)).setText("浅草寺 本堂");
        assertEquals(id, save(activity));
        RyoteiCassetteList.CassetteContents contents = contents(app, id);
        assertEquals("浅草寺 本堂", contents.contentsName);
        assertEquals("雷門", contents.description);
        assertEquals(35.7101, contents.latitude, 1e-9);
        assertEquals(139.7989, contents.longitude, 1e-9);
    }

    private static GoogleMap mapOf(RSpotCreateActivity activity) throws Exception {
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> googleMap[0] = m);
        UiWait.until(() -> googleMap[0] != null);
        return googleMap[0];
    }

    private static long save(final RSpotCreateActivity activity) throws Exception {
        activity.findViewById(R.id.btn_create_spot).performClick();
        UiWait.until(activity::isFinishing);
        return shadowOf(activity).getResultIntent().getLongExtra(RSpotCreateActivity.INTENT_KEY_ID, -1);
    }

    private static RyoteiCassetteList.CassetteContents contents(Application app, long id) {
        Cursor row = app.getContentResolver().query(ContentUris.withAppendedId(
                RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI, id),
                RyoteiContract.RyoteiCassetteList.CassetteContents.ALL_COLUMNS, null, null, null);
        assertTrue(row.moveToFirst());
        RyoteiCassetteList.CassetteContents contents = RyoteiContract.RyoteiCassetteList.CassetteContents.loadFromCursor(row);
        row.close();
        return contents;
    }
}
