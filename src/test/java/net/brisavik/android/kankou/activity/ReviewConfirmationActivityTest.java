package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.model.PostReview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReviewConfirmationActivityTest {

    @Test
    public void postsTheDraftWithItsPhotoToTheServerAndReturnsOkAfterTheCompleteDialog() throws Exception {
        StandInServer server = TestHost.onServer();
        Application app = RuntimeEnvironment.getApplication();
        RidAuthLoginManager.saveAccessToken(app, server.login("taro@example.com", "taro-pass"));
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PostReview draft = new PostReview();
        draft.mReviewPictureUrl = Uri.fromFile(picked).toString();
        draft.mTotalRating = 5;
        draft.mComment = "夜景が宝石のようでした。";
        draft.mVisitYear = 2026;
        draft.mVisitMonth = 11;
        draft.mVisitDay = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewConfirmationActivity_.class)
                .putExtra("odk_type", "1").putExtra("spt_id", "0010000001").putExtra("post_review", draft);
        ReviewConfirmationActivity activity = Robolectric.buildActivity(ReviewConfirmationActivity_.class, intent).setup().get();
        assertEquals("夜景が宝石のようでした。", ((TextView) activity.findViewById(R.id.comment)).getText().toString());
        assertEquals("2026/11/3", ((TextView) activity.findViewById(R.id.travel_date)).getText().toString());
        TestHost.waitFor(() -> activity.findViewById(R.id.post_button).isEnabled());

        activity.findViewById(R.id.post_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && getString(R.string.post_complete_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog complete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(getString(R.string.post_complete_message), shadowOf(complete).getMessage().toString());

        complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The review's picture is served back as the app sent it (the compressed copy).
        JsonArray reviews = server.data().getAsJsonArray("reviews");
        String picture = reviews.get(reviews.size() - 1).getAsJsonObject().get("picture").getAsString();
        try (InputStream served = new URL(server.baseUrl() + "img/" + picture + ".png").openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "review.jpg").toPath()), served.readAllBytes());
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
