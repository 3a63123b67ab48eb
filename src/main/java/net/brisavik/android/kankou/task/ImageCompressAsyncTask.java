package net.brisavik.android.kankou.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as a JPEG file in the app's cache directory for upload. The listener gets the
 * file's path, or null when it could not be written.
 */
public class ImageCompressAsyncTask extends AsyncTask<Void, Void, String> {

    public interface ImageCompressAsyncTaskListener {
        void onImageCompressFinished(String compressedImageFilePath);
    }

    static final int JPEG_QUALITY = 85;

    private final Context mContext;
    private final String mFileName;
    private final Bitmap mBitmap;
    private final ImageCompressAsyncTaskListener mListener;

    public ImageCompressAsyncTask(Context context, String fileName, Bitmap bitmap, ImageCompressAsyncTaskListener listener) {
        mContext = context.getApplicationContext();
        mFileName = fileName;
        mBitmap = bitmap;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        File file = new File(mContext.getCacheDir(), mFileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (mListener != null) {
            mListener.onImageCompressFinished(path);
        }
    }
}
