package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import calvizo.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideButtonTest {

    @Test
    public void draggingTheSliderToTheOtherEndChecksTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideButton button = new SlideButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.offBackground, "@android:color/darker_gray")
                .addAttribute(R.attr.onBackground, "@android:color/holo_green_dark")
                .addAttribute(R.attr.slider, "@android:color/white")
                .addAttribute(R.attr.sliderWidth, "40px")
                .addAttribute(R.attr.onText, "ON")
                .addAttribute(R.attr.offText, "OFF")
                .build());
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 200, 50);
        assertFalse(button.isChecked());

        // unchecked: the slider rests at the right end, 160 to 200
        long t = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 25, 0));
        button.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 25, 0));
        button.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 30, 25, 0));
        button.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 30, 25, 0));

        assertTrue(button.isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapRedrawsTheBackgroundsForTheNewState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideButton button = new SlideButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.offBackground, "@drawable/btn_show_map") // solid 0xff4caf50
                .addAttribute(R.attr.onBackground, "@drawable/ic_web_link") // solid 0xff1565c0
                .addAttribute(R.attr.slider, "@drawable/ic_ranking_gold")
                // own disabled pictures: the grey filter otherwise lands on the shared bitmap state
                .addAttribute(R.attr.disabledOffBackground, "@drawable/copyright")
                .addAttribute(R.attr.disabledOnBackground, "@drawable/ph_default_s")
                .addAttribute(R.attr.disabledSlider, "@drawable/ic_ranking_silver")
                .addAttribute(R.attr.sliderWidth, "40px")
                .build());
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 200, 50);
        Bitmap drawn = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        // unchecked: the on background reaches the slider centre at 180
        button.draw(new Canvas(drawn));
        assertEquals(0xff1565c0, drawn.getPixel(100, 25));

        // a tap on the background checks it: the slider goes to 0 and the off background starts at 20
        long t = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 25, 0));
        button.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 25, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.draw(new Canvas(drawn));

        assertTrue(button.isChecked());
        assertEquals(0xff4caf50, drawn.getPixel(100, 25));
    }
}
