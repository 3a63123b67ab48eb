package calvizo.core.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import calvizo.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtendableImageViewTest {

    @Test
    public void doubleTapZoomsToTheNextScaleAroundTheTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtendableImageView view = laidOut(new ExtendableImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxScaleRatio, "4.0").build()), 400);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));

        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        // scaled around (100, 100): that point stays where it was
        assertEquals(-100f, values[Matrix.MTRANS_X], 0.001f);
    }

    @Test
    public void aZoomedImageThatFitsAtHalfSizePansToItsRightEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtendableImageView view = laidOut(new ExtendableImageView(activity), 800); // fits at 0.5

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0)); // zooms to 2
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, -1700, 100, 0));

        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // the image is 1600 px wide now: its right edge meets the fitted width (400) at x = -1200
        assertEquals(-1200f, values[Matrix.MTRANS_X], 0.001f);
    }

    /** The view laid out at 400 x 400, showing a picture of the given width and 400 px high. */
    private static ExtendableImageView laidOut(ExtendableImageView view, int pictureWidth) {
        view.setImageBitmap(Bitmap.createBitmap(pictureWidth, 400, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }
}
