package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicensesActivityTest {

    @Test
    public void listsEachProjectOfBothLicenceAssets() {
        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        ViewGroup layout = activity.findViewById(R.id.layout_licenses);
        // THIRD-PARTY.txt holds 17 projects, THIRD-PARTY-internal.txt one, read after them.
        assertEquals(18, layout.getChildCount());
        TextView firstName = layout.getChildAt(0).findViewById(R.id.text_name);
        assertEquals("Android Support Library", firstName.getText().toString());
        TextView lastLicense = layout.getChildAt(17).findViewById(R.id.text_license);
        assertTrue(lastLicense.getText().toString().startsWith("Copyright Adobe"));
    }
}
