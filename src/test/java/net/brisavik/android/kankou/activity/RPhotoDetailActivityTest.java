package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.RyoteiCassetteDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteImageDao;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RPhotoDetailActivityTest {

    private static int likes(String imageId) {
        for (JsonElement r : StandInServer.shared().data().getAsJsonArray("ryoteis")) {
            for (JsonElement c : r.getAsJsonObject().getAsJsonArray("cassettes")) {
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("images")) {
                    JsonObject image = i.getAsJsonObject();
                    if (imageId.equals(image.get("id").getAsString())) {
                        return image.get("like").getAsInt();
                    }
                }
            }
        }
        return -1;
    }

    @Test
    public void likesThePhotoOnTheServerAndRemembersIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        // The cassette and its photo as the report's cassette list stores them.
        RyoteiCassetteList.Cassette cassette = new RyoteiCassetteList.Cassette();
        cassette.cassetteId = "CS0004";
        cassette._version = "v1";
        long cassetteDbId = new RyoteiCassetteDao(app, "v1").insert(RyoteiContract.RyoteiCassetteList.Cassette.createContentValues(cassette));
        RyoteiCassetteList.CassetteImage image = new RyoteiCassetteList.CassetteImage();
        image.cassetteId = "CS0004";
        image.imgId = "IMG0003";
        image.imgUrlXs = image.imgUrlS = image.imgUrlM = image.imgUrlL = image.imgUrlXl = image.imgUrl3l = image.imgUrl4l =
                StandInServer.shared().baseUrl() + "img/IMG0003.png";
        ContentValues values = RyoteiContract.RyoteiCassetteList.CassetteImage.createContentValues(image);
        values.put("_version", "v1");
        new RyoteiCassetteImageDao(app, "v1").insert(values);
        int before = likes("IMG0003");

        Intent intent = new Intent(app, RPhotoDetailActivity_.class)
                .putExtra(RPhotoDetailActivity.INTENT_KEY_CASSETTE_DB_ID, cassetteDbId)
                .putExtra(RPhotoDetailActivity.INTENT_KEY_SHOW_LIKE_BUTTON, true)
                .putExtra(RPhotoDetailActivity.INTENT_KEY_RYOTEI_ID, "R0002")
                .putExtra(RPhotoDetailActivity.INTENT_KEY_RYOTEI_TYPE, "2");
        RPhotoDetailActivity activity = Robolectric.buildActivity(RPhotoDetailActivity_.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.viewpager);
        UiWait.until(() -> pager.findViewById(R.id.like_pict) != null && pager.findViewById(R.id.like_pict).hasOnClickListeners());

        pager.findViewById(R.id.like_pict).performClick();
        UiWait.until(() -> likes("IMG0003") == before + 1);
        UiWait.until(() -> {
            Cursor liked = app.getContentResolver().query(RyoteiContract.ImageLiked.CONTENT_URI, null, null, null, null);
            boolean found = false;
            while (liked.moveToNext()) {
                found |= "IMG0003".equals(RyoteiContract.ImageLiked.loadFromCursor(liked).imageId);
            }
            liked.close();
            return found;
        });
        assertEquals(before + 1, likes("IMG0003"));
    }
}
