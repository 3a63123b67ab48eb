package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.PhotoImageClickEvent;
import net.brisavik.android.kankou.rest.SpotEventPictureList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoGalleryPagerActivityTest {

    @Test
    public void pagesThePicturesWithPosterAndCaptionAndTapTogglesTheChrome() {
        SpotEventPictureList list = new SpotEventPictureList();
        list.pictuers = new ArrayList<>();
        list.pictuers.add(picture("4", "滝の前で", "たろう"));
        list.pictuers.add(picture("1", "", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryPagerActivity.class)
                .putExtra(PhotoGalleryPagerActivity.KEY_PIC_LIST, list);
        PhotoGalleryPagerActivity activity = Robolectric.buildActivity(PhotoGalleryPagerActivity.class, intent).setup().get();
        activity.findViewById(R.id.fragment_photo_gallery_viewpager).measure(1080, 1920);
        activity.findViewById(R.id.fragment_photo_gallery_viewpager).layout(0, 0, 1080, 1920);

        assertEquals("1/2", text(activity, R.id.fragment_photo_gallery_count_text));
        assertEquals("滝の前で", text(activity, R.id.fragment_photo_gallery_caption_text));
        assertEquals("たろう 男性/30代", text(activity, R.id.fragment_photo_gallery_info_text));

        BusHolder.get().post(new PhotoImageClickEvent(list.pictuers.get(0), true));

        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_photo_gallery_footer_layout).getVisibility());
    }

    private static String text(PhotoGalleryPagerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SpotEventPictureList.Picture picture(String type, String caption, String nickname) {
        SpotEventPictureList.Picture p = new SpotEventPictureList.Picture();
        p.pictType = type;
        p.caption = caption;
        p.pictUrl = "http://localhost:9/" + type + ".jpg";
        if (nickname != null) {
            p.user = new SpotEventPictureList.Picture.User();
            p.user.nickname = nickname;
            p.user.sex = "M";
            p.user.age = "30";
        }
        return p;
    }
}
