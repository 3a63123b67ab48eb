package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import net.brisavik.android.kankou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponCategoryPickerActivityTest {

    @Test
    public void listsTheCategoriesAndReturnsTheChosenOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponCategoryPickerActivity.class)
                .putExtra("category_code", "kcate00004");
        CouponCategoryPickerActivity activity = Robolectric.buildActivity(CouponCategoryPickerActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list1);
        // The seven categories between two blank rows above and below, which centre the choice.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("グルメ", list.getAdapter().getItem(6).toString());

        activity.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("kcate00004", shadowOf(activity).getResultIntent().getStringExtra("category_code"));
    }
}
