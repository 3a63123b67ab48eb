package calvizo.core.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
