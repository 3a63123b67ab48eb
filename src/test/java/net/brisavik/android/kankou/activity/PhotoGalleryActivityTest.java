package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.provider.Reviews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoGalleryActivityTest {

    private static Gallery laidOut(PhotoGalleryActivity activity) {
        Gallery gallery = activity.findViewById(R.id.gallery);
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 1080, 1920);
        return gallery;
    }

    @Test
    public void showsTheReviewPhotoWithItsCaptionAndATapTogglesFullScreen() {
        StandInServer server = TestHost.onServer();
        ArrayList<NameValueBean> photos = new ArrayList<>();
        photos.add(new NameValueBean("はなこ　女性/30代 訪問時期:2026年10月\n雷門が圧巻", server.baseUrl() + "img/kuchikomi1.png"));
        // As the review list starts it for a review with a photo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class)
                .putExtra("title", "浅草寺").putParcelableArrayListExtra("list", photos);
        PhotoGalleryActivity activity = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        Gallery gallery = laidOut(activity);
        TextView caption = activity.findViewById(R.id.caption);
        TestHost.waitFor(() -> caption.getText().length() > 0);

        assertEquals("浅草寺", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, gallery.getAdapter().getCount());
        assertTrue(caption.getText().toString().endsWith("雷門が圧巻"));

        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, caption.getVisibility());
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void withAReviewCountItAddsTheSpotsReviewPhotosFromTheServer() {
        TestHost.onServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class)
                .putExtra("title", "浅草寺").putExtra("type", "1").putExtra("id", "0130000001").putExtra("count", 2);
        PhotoGalleryActivity activity = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        Gallery gallery = laidOut(activity);

        TestHost.waitFor(() -> gallery.getAdapter().getCount() > 0);

        // Of the spot's two reviews, only the one with a photo joins the gallery.
        assertEquals(1, gallery.getAdapter().getCount());
        NameValueBean photo = (NameValueBean) gallery.getAdapter().getItem(0);
        assertTrue(photo.name, photo.name.startsWith("はなこ"));
        assertTrue(photo.value.endsWith("kuchikomi1.png"));
    }

    /** Recreated (turned), it loads the spot's reviews again in place of those it stored, not beside them. */
    @Test
    public void recreatedItStoresTheSpotsReviewsOnce() {
        TestHost.onServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class)
                .putExtra("title", "浅草寺").putExtra("type", "1").putExtra("id", "0130000001").putExtra("count", 2);
        ActivityController<PhotoGalleryActivity> controller = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup();
        TestHost.waitFor(() -> ((Gallery) controller.get().findViewById(R.id.gallery)).getAdapter().getCount() > 0);

        controller.recreate();
        Gallery gallery = controller.get().findViewById(R.id.gallery);
        TestHost.waitFor(() -> gallery.getAdapter().getCount() > 0);
        assertEquals(1, gallery.getAdapter().getCount());
        Cursor reviews = RuntimeEnvironment.getApplication().getContentResolver().query(Reviews.CONTENT_URI, null, null, null, null);
        assertEquals(2, reviews.getCount());
        reviews.close();
    }

    /** A reviews request the server refuses with another error than 503 is not sent again and again. */
    @Test
    public void aRefusedReviewsRequestIsNotRepeated() {
        StandInServer server = TestHost.onServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class)
                .putExtra("title", "浅草寺").putExtra("type", "1").putExtra("id", "0139999999").putExtra("count", 2);
        Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup();
        long until = System.currentTimeMillis() + 2000;
        TestHost.waitFor(() -> System.currentTimeMillis() > until);

        assertEquals(1, server.requests.stream().filter(r -> "0139999999".equals(r.p("spt_id"))).count());
    }
}
