package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.model.PostReview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerActivityTest {

    @Test
    public void returnsTheDraftWithThePickedMonthAndNoDay() {
        PostReview draft = new PostReview();
        draft.mVisitYear = 2026;
        draft.mVisitMonth = 5;
        draft.mVisitDay = 20;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatePickerActivity.class).putExtra("post_review", draft);
        DatePickerActivity activity = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
        DatePicker picker = activity.findViewById(R.id.date_picker);
        assertEquals(4, picker.getMonth());

        picker.updateDate(2025, 7, 15);
        ((CheckBox) activity.findViewById(R.id.date_picker_no_day)).setChecked(true);
        activity.findViewById(R.id.ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PostReview result = shadowOf(activity).getResultIntent().getParcelableExtra("post_review");
        assertEquals(2025, result.mVisitYear);
        assertEquals(8, result.mVisitMonth);
        assertEquals(PostReview.UNKNOWN, result.mVisitDay);
    }
}
