package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import calvizo.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchIndexListViewTest {

    /** Rows 0-9 are in section "A", 10-19 in "B", 20-29 in "C". */
    static class SectionAdapter extends ArrayAdapter<String> implements SectionIndexer {
        SectionAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
            for (int i = 0; i < 30; i++) {
                add("ABC".charAt(i / 10) + " " + i);
            }
        }

        public Object[] getSections() {
            return new String[] {"A", "B", "C"};
        }

        public int getPositionForSection(int section) {
            return section * 10;
        }

        public int getSectionForPosition(int position) {
            return position / 10;
        }
    }

    @Test
    public void touchOnAnIndexLabelJumpsToItsSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchIndexListView list = new SearchIndexListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indexTextFontSize, "20px").build());
        list.setAdapter(new SectionAdapter(activity));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // label "C" has its baseline at 3 * (20 + 10) = 90, at x = width - 20 - 10
        float x = list.getWidth() - 25;
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 85, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 85, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.mCurrentSectionIndex);
        assertEquals(20, list.getSelectedItemPosition());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aListMadeInCodeDrawsItsIndexInTheDefaultPaints() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchIndexListView list = new SearchIndexListView(activity);
        list.setAdapter(new SectionAdapter(activity));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap drawn = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));

        // label "A" (24 px, white while selected) in the 24 px column left of the 10 px margin
        int[] column = new int[24 * 34];
        drawn.getPixels(column, 0, 24, list.getWidth() - 34, 0, 24, 34);
        assertTrue(Arrays.stream(column).anyMatch(pixel -> pixel != 0));
    }
}
