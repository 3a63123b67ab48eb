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
        ExtendableImageView view = new ExtendableImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxScaleRatio, "4.0").build());
        view.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);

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
}
