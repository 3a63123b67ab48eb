package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TutorialActivityTest {

    @Test
    public void startMarksBothTutorialsSeenAndStoresTheLocationConsent() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertFalse(SharedPreferencesUtils.isAlreadyDisplayTutorial(activity));

        ((CheckBox) activity.findViewById(R.id.tutorial_ppsdk_location)).setChecked(true);
        activity.findViewById(R.id.tutorial_start).performClick();

        assertTrue(SharedPreferencesUtils.isAlreadyDisplayTutorial(activity));
        assertTrue(SharedPreferencesUtils.isAlreadyDisplayPpsdkTutorial(activity));
        assertTrue(SharedPreferencesUtils.isPpsdkLocation(activity));
        assertTrue(activity.isFinishing());
    }
}
