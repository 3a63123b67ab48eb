package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import net.brisavik.android.kankou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponFilterActivityTest {

    @Test
    public void returnsTheAreaAndCategoryChosenInThePickers() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CouponFilterActivity.class).putExtra("area_code", "karea00001").putExtra("category_code", "kcate00000");
        CouponFilterActivity filter = Robolectric.buildActivity(CouponFilterActivity.class, intent).setup().get();

        filter.findViewById(R.id.area_button).performClick();
        Intent area = shadowOf(filter).getNextStartedActivity();
        assertEquals(CouponAreaPickerActivity.class.getName(), area.getComponent().getClassName());
        shadowOf(filter).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("area_code", "karea00002"));

        filter.findViewById(R.id.category_button).performClick();
        Intent category = shadowOf(filter).getNextStartedActivity();
        assertEquals(CouponCategoryPickerActivity.class.getName(), category.getComponent().getClassName());
        shadowOf(filter).receiveResult(category, Activity.RESULT_OK, new Intent().putExtra("category_code", "kcate02"));

        filter.findViewById(R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals("karea00002", shadowOf(filter).getResultIntent().getStringExtra("area_code"));
        assertEquals("kcate02", shadowOf(filter).getResultIntent().getStringExtra("category_code"));
    }
}
