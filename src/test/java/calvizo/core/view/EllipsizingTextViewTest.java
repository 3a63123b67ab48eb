package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import calvizo.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EllipsizingTextViewTest {

    @Test
    public void cutsInflatedTextToMaxLinesAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String text = "one  two   three four five six seven eight nine ten eleven twelve thirteen fourteen";
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLines, "2")
                .addAttribute(android.R.attr.text, text)
                .addAttribute(R.attr.squeezeSpace, "true")
                .build();
        EllipsizingTextView view = new EllipsizingTextView(activity, attrs);
        final List<Boolean> states = new ArrayList<>();
        view.addEllipsizeListener(states::add);
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 400));

        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 400);
        view.draw(new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)));

        String shown = view.getText().toString();
        assertTrue(shown, shown.endsWith("..."));
        assertTrue(shown, shown.length() < text.length());
        assertTrue(shown, text.replaceAll("\\s+", " ").startsWith(shown.substring(0, shown.length() - 3)));
        assertFalse(shown, shown.contains("  "));
        assertTrue(view.isEllipsized());
        assertEquals(List.of(true), states);
    }
}
