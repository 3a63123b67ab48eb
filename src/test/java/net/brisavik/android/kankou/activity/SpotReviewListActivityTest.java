package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotReviewListActivityTest {

    @Test
    public void listsTheSpotsReviewsFromTheServerUnderTheirRatingHeader() {
        TestHost.onServer();
        HashMap<String, String> params = new HashMap<>();
        params.put("spt_id", "0130000001");
        params.put("xml_ptn", "1");
        params.put("pict_size", "5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotReviewListActivity_.class)
                .putExtra("jws_params", params).putExtra("title", "浅草寺");
        SpotReviewListActivity activity = Robolectric.buildActivity(SpotReviewListActivity_.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);

        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        assertEquals("浅草寺", activity.getSupportActionBar().getTitle().toString());
        assertTrue(list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.measure(1080, 10000);
        list.layout(0, 0, 1080, 10000);
        TextView firstUser = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.username);
        assertEquals("はなこ", firstUser.getText().toString());
        TextView sexAge = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.sex_age);
        assertEquals("女性/30代", sexAge.getText().toString());
    }
}
