package calvizo.core.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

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
public class ShadowImageViewTest {

    @Test
    public void drawsTheShadowBesideTheImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowImageView view = new ShadowImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shadowWidth, "10px")
                .addAttribute(R.attr.shadowColor, "#ff0000ff")
                .addAttribute(R.attr.shadowRadius, "1px")
                .addAttribute(R.attr.shadowDx, "10px")
                .addAttribute(R.attr.shadowDy, "10px")
                .build());
        Bitmap image = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        view.setImageBitmap(image);
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 60);
        Bitmap drawn = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));

        assertEquals(10, view.getPaddingRight());
        assertEquals(Color.RED, drawn.getPixel(25, 25));
        assertEquals(Color.BLUE, drawn.getPixel(55, 55) | 0xff000000);
    }

    @Test
    public void drawsAnImageSetByItsResourceId() {
        ShadowImageView view = new ShadowImageView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setImageResource(R.drawable.btn_show_map); // solid 0xff4caf50
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 60);
        Bitmap drawn = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));

        assertEquals(0xff4caf50, drawn.getPixel(20, 20));
    }
}
