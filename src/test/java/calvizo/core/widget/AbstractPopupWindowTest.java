package calvizo.core.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractPopupWindowTest {

    @Test
    public void showsItsContentBelowTheAnchorUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        final TextView content = new TextView(activity);
        content.setText("menu");
        AbstractPopupWindow popup = new AbstractPopupWindow(anchor) {
            @Override
            protected void onCreate() {
                setContentView(content);
            }
        };

        popup.showAsPopDownMenu(0, 0, 0);
        PopupWindow shown = popup.window;
        assertTrue(shown.isShowing());
        assertSame(content, shown.getContentView());

        popup.dismiss();
        assertFalse(shown.isShowing());
    }
}
