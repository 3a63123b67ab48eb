package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
    public void postsTheDraftToTheServerAndReturnsOkAfterTheCompleteDialog() {
        StandInServer server = TestHost.onServer();
        RidAuthLoginManager.saveAccessToken(RuntimeEnvironment.getApplication(), server.login("taro@example.com", "taro-pass"));
        PostReview draft = new PostReview();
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
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
