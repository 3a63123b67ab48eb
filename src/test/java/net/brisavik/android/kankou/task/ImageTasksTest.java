package net.brisavik.android.kankou.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageTasksTest {

    private static void waitFor(Object[] done) throws InterruptedException {
        for (int i = 0; i < 250 && done[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pickedPhotoIsScaledDownThenWrittenAsJpeg() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap picked = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final Object[] resized = new Object[1];
        final Object[] written = new Object[1];

        new ImageResizeAsyncTask(app, bitmap -> resized[0] = bitmap, Uri.fromFile(file), 100, 100).execute();
        waitFor(resized);
        Bitmap small = (Bitmap) resized[0];
        new ImageCompressAsyncTask(app, "review.jpg", small, path -> written[0] = path).execute();
        waitFor(written);

        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        assertNotNull(written[0]);
        assertTrue(new File((String) written[0]).length() > 0);
        assertEquals(100, BitmapFactory.decodeFile((String) written[0]).getWidth());
    }
}
