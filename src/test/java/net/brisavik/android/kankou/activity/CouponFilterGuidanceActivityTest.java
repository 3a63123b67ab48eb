package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponFilterGuidanceActivityTest {

    @Test
    public void backIsBlockedAndCloseMarksTheGuidanceShown() {
        Application app = RuntimeEnvironment.getApplication();
        // As the coupon list opens it while the guidance was never closed.
        CouponFilterGuidanceActivity activity = Robolectric.buildActivity(CouponFilterGuidanceActivity.class,
                new Intent(app, CouponFilterGuidanceActivity.class)).setup().get();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertFalse(SharedPreferencesUtils.isAlreadyDisplayFilterGuidance(app));

        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(SharedPreferencesUtils.isAlreadyDisplayFilterGuidance(app));
    }
}
