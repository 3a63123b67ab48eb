package net.brisavik.android.kankou.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picked image and scales it down to fit within the given size, keeping its aspect. The
 * listener gets the bitmap, or null when the image could not be read.
 */
public class ImageResizeAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    public interface ImageResizeFinishedListener {
        void onImageResizeFinished(Bitmap bitmap);
    }

    private final Context mContext;
    private final ImageResizeFinishedListener mListener;
    private final Uri mUri;
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ImageResizeAsyncTask(Context context, ImageResizeFinishedListener listener, Uri uri, int maxWidth, int maxHeight) {
        mContext = context.getApplicationContext();
        mListener = listener;
        mUri = uri;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            // Decode at the largest power-of-two reduction that still covers the target size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= mMaxWidth
                    || bounds.outHeight / (options.inSampleSize * 2) >= mMaxHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, Math.min((float) mMaxWidth / bitmap.getWidth(), (float) mMaxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = mContext.getContentResolver().openInputStream(mUri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onImageResizeFinished(bitmap);
        }
    }
}
