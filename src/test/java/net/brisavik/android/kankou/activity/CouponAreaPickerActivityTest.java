package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.CouponLargeAreaDao;
import net.brisavik.android.kankou.provider.JalanSightseeingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponAreaPickerActivityTest {

    @Test
    public void listsTheCouponAreasAndReturnsTheChosenOne() {
        Robolectric.setupContentProvider(JalanSightseeingProvider.class, "net.brisavik.android.kankou");
        List<ContentValues> areas = new ArrayList<>();
        for (String[] area : new String[][] {{"karea00001", "札幌"}, {"karea00002", "函館"}}) {
            ContentValues values = new ContentValues();
            values.put("coupon_large_area_code", area[0]);
            values.put("coupon_large_area_name", area[1]);
            areas.add(values);
        }
        new CouponLargeAreaDao(RuntimeEnvironment.getApplication()).insert(areas);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponAreaPickerActivity.class)
                .putExtra("area_code", "karea00002");
        CouponAreaPickerActivity activity = Robolectric.buildActivity(CouponAreaPickerActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list1);
        // The two areas between two blank rows above and below, which centre the choice.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("函館", list.getAdapter().getItem(3).toString());

        activity.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("karea00002", shadowOf(activity).getResultIntent().getStringExtra("area_code"));
    }
}
