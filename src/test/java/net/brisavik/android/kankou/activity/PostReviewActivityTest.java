package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.model.PostReview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostReviewActivityTest {

    @Test
    public void refusesAnEmptyReviewThenHandsTheDraftToTheConfirmation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostReviewActivity_.class)
                .putExtra(PostReviewActivity.KEY_ODK_TYPE, "1")
                .putExtra(PostReviewActivity.KEY_SPT_ID, "0130000001")
                .putExtra(PostReviewActivity.KEY_POST_REVIEW, new PostReview());
        PostReviewActivity activity = Robolectric.buildActivity(PostReviewActivity_.class, intent).setup().get();

        activity.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        dialog.dismiss();

        ((RatingBar) activity.findViewById(R.id.total_rating_bar)).setRating(4);
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText(
                "朝早く行くと空いていて、ゆっくり参拝できました。雷門から本堂までの仲見世通りも楽しく、食べ歩きもおすすめです。");
        activity.findViewById(R.id.confirm_button).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewConfirmationActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("0130000001", next.getStringExtra(PostReviewActivity.KEY_SPT_ID));
        PostReview draft = next.getParcelableExtra(PostReviewActivity.KEY_POST_REVIEW);
        assertEquals(4, draft.mTotalRating);
        assertTrue(draft.mComment.startsWith("朝早く"));
    }

    /** As the spot detail starts it: the visit date picked before the screen is recreated (turned) stays. */
    @Test
    public void keepsThePickedVisitDateWhenRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostReviewActivity_.class)
                .putExtra(PostReviewActivity.KEY_ODK_TYPE, "1").putExtra(PostReviewActivity.KEY_SPT_ID, "0130000001");
        ActivityController<PostReviewActivity_> controller = Robolectric.buildActivity(PostReviewActivity_.class, intent).setup();
        controller.get().findViewById(R.id.date_button).performClick();
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        while (!DatePickerActivity.class.getName().equals(picker.getComponent().getClassName())) {
            picker = shadowOf(controller.get()).getNextStartedActivity();
        }
        PostReview picked = picker.getParcelableExtra(PostReviewActivity.KEY_POST_REVIEW);
        picked.mVisitYear = 2025;
        picked.mVisitMonth = 11;
        picked.mVisitDay = 3;
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PostReviewActivity.KEY_POST_REVIEW, picked));

        controller.recreate();
        assertEquals("2025/11/3", ((TextView) controller.get().findViewById(R.id.date_button)).getText().toString());
    }
}
