package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import calvizo.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StrikableTextViewTest {

    @Test
    public void readsItsStyledAttributesFromTheCompiledResources() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.line_color, "#ff0000")
                .addAttribute(R.attr.strike_line, "true")
                .build();
        StrikableTextView view = new StrikableTextView(activity, attrs);
        assertEquals(0xffff0000, view.mLineColor);
        assertTrue(view.mStrikeLine);
    }
}
