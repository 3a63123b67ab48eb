package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoGalleryReviewActivityTest {

    @Test
    public void showsTheReviewPhotoAndTapTogglesToolbarAndFooter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryReviewActivity.class)
                .putExtra(PhotoGalleryReviewActivity.KEY_PIC_URL, "http://localhost:9/photo.jpg")
                .putExtra(PhotoGalleryReviewActivity.KEY_PIC_NAME, "清水寺")
                .putExtra(PhotoGalleryReviewActivity.KEY_PIC_CAPTION, "紅葉の舞台");
        PhotoGalleryReviewActivity activity = Robolectric.buildActivity(PhotoGalleryReviewActivity.class, intent).setup().get();

        assertEquals("清水寺", ((TextView) activity.findViewById(R.id.fragment_photo_gallery_review_name_text)).getText().toString());
        assertEquals("紅葉の舞台", ((TextView) activity.findViewById(R.id.fragment_photo_gallery_review_caption_text)).getText().toString());
        View footer = activity.findViewById(R.id.fragment_photo_gallery_review_footer_layout);
        assertTrue(activity.getSupportActionBar().isShowing());

        activity.findViewById(R.id.fragment_photo_gallery_review_image).performClick();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, footer.getVisibility());
    }
}
