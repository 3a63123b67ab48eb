package jp.co.velravik.rs1.androidlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.velravik.rs1.androidlib.R;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebImageViewTest {

    @Test
    public void loadsACachedImageThroughImageLoaderAndShowsNoImageForNoUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.noimage, "@drawable/ad_right_arrow")
                .addAttribute(R.attr.velravikProgressBarStyle, "none")
                .addAttribute(R.attr.scaleType, "async")
                .build();
        WebImageView view = new WebImageView(activity, attrs);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(40, 30));
        activity.setContentView(root);
        ImageView image = (ImageView) view.getChildAt(1);
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());

        view.setImageUrl(null);
        assertNotNull(image.getDrawable());
        assertSame(image, view.getCurrentView());

        // an image already in the disk cache (cacheDir/images/<hex of the URL's hash>) is decoded on
        // ImageLoader's pool, scaled to the view's size and handed back on the main thread
        String url = "http://images.example/spot/1.png";
        File cache = new File(activity.getCacheDir(), "images/" + Integer.toHexString(url.hashCode()));
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", cache);
        view.setImageUrl(url);
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        assertSame(image, view.getCurrentView());
    }

    /** Pictures the server does not have (404) give their connections back: the next picture still loads. */
    @Test
    public void missingPicturesDoNotHoldUpTheNextOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInServer server = StandInServer.shared();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        WebImageView[] views = new WebImageView[3];
        for (int v = 0; v < views.length; v++) {
            views[v] = new WebImageView(activity);
            root.addView(views[v], new FrameLayout.LayoutParams(40, 30));
        }
        views[0].setImageUrl(server.baseUrl() + "gone/1.png");
        views[1].setImageUrl(server.baseUrl() + "gone/2.png");
        for (int i = 0; i < 200 && !(asked(server, "/gone/1.png") && asked(server, "/gone/2.png")); i++) {
            Thread.sleep(10);
        }
        views[2].setImageUrl(server.baseUrl() + "img/after-gone.png");
        ImageView next = (ImageView) views[2].getChildAt(1);
        for (int i = 0; i < 200 && !(next.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(next.getDrawable() instanceof BitmapDrawable);
    }

    private static boolean asked(StandInServer server, String path) {
        for (StandInServer.Req r : server.requests) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadingViewShowsItsTextOnlyWhenThereIsOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView view = new LoadingView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.text, "読み込み中").build());
        TextView text = findText(view);
        assertEquals("読み込み中", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        view.setText((CharSequence) null);
        assertEquals(View.GONE, text.getVisibility());
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
