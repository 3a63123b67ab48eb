/*
 * A ViewSwitcher that shows a spinner as child 0 while the image for a URL loads, then switches to
 * an ImageView at child IMAGE_VIEW. setImageUrl first resets to the spinner. It then shows the
 * fallback drawable (null URL, or no cache and no network), decodes a cached file named from the
 * URL's hash, or hands the work to ImageLoader with a handler that flips to the image on success.
 * The cache directory is static, so all instances share it. Scale type, fallback drawable and
 * spinner look come from XML attributes.
 */
package jp.co.velravik.rs1.androidlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import java.io.File;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.R;
import jp.co.velravik.rs1.androidlib.imageloader.ImageLoader;
import jp.co.velravik.rs1.androidlib.imageloader.ImageLoaderHandler;

/**
 * <p>Webイメージを読み出すためのImageView</p>
 * <p>イメージ読込中にプログレスを表示するようになっている。</p>
 * 
 */
public class WebImageView extends ViewSwitcher {
   

    /**
     * ログ用
     */
    private static final String TAG = "WebImageView";
    
    /**
     * インデックス：ImageView
     */
    private static final int IMAGE_VIEW = 1;

    // Activity属性に独自定義したため　Android提供のlayout_gravityなどが使いにくいので自己定義補群
    private static final int FIT_XY = 1;
    /**
     * Integer values of the scaleType XML attribute, mapped in addImageView. ASYNC (0)
     * additionally enables asynchronous scaling, and any unlisted value falls back to FIT_CENTER.
     */
    private static final int FIT_START = 2;
    private static final int FIT_END = 4;
    private static final int FIT_CENTER = 3;
    private static final int CENTER = 5;
    private static final int CENTER_CROP = 6;
    private static final int CENTER_INSIDE = 7;
    private static final int ASYNC = 0;

    // サポートされないスケールタイプ
    // MATRIX
    
    /**
     * Image読み出し中にグルグル表示するための
     */
    private ProgressBar mProgressBar;
    
    /**
     * イメージを表示するView
     */
    private ImageView mImageView;
    
    /**
     * 非同期でスケーリングするかどうか
     */
    private boolean mAsyncScaling; // 非同期でスケーリング
    
    /**
     * Image読み出しに失敗したときに変わりに表示するデータ
     */
    private Drawable mNoImageDrawable;
    
    /**
     * キャッシュディレクトリ
     */
    private static File sCacheDir;
 

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public WebImageView(Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * コンストラクタ(resource指定)
     * レイアウトのresource内指定時はこれで呼ばれる
     * @param context コンテキスト
     * @param attrs Res指定の属性インスタンス
     */
    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * イメージ表示のための初期化を行う
     * @param context コンテキスト
     * @param attrs Res指定の属性インスタンス
     */
    private synchronized void initialize(Context context, AttributeSet attrs) {
        
        // sCacheDir is static, so each construction overwrites it with the same images folder
        // under the application cache. A mkdirs failure only logs a warning, and construction
        // continues.
        sCacheDir = new File(context.getApplicationContext().getCacheDir().getAbsolutePath()
                + File.separatorChar + "images");
        if (!sCacheDir.exists()) {
            if (sCacheDir.mkdirs()) {
                Log.d(TAG, "enabled write through to " + sCacheDir.getAbsolutePath());
            } else {
                Log.w(TAG, "Failed creating disk cache directory " + sCacheDir.getAbsolutePath());
            }
        }
       
        TypedArray array = null;
        
        if(attrs != null)
        {
            array = context.obtainStyledAttributes(attrs,
                    R.styleable.jp_co_velravik_rs1_androidlib_view_WebImageView);
            // Without attrs, the fallback drawable stays null until setNoImage is called.
            mNoImageDrawable = array.getDrawable(R.styleable.jp_co_velravik_rs1_androidlib_view_WebImageView_noimage);
        }
        // The order matters: the spinner is added at index 0 and the image at index 1, matching
        // the indices that setDisplayedChild uses. The shared TypedArray is recycled only after
        // both methods have read it.
        this.addProgressBar(context, array);
        this.addImageView(context, array);
        
        if(array != null)
        {
            array.recycle();
        }

    }

    /**
     * ProgressBarを追加する
     * @param context コンテキスト
     * @param array 属性インスタンス
     */
    private void addProgressBar(Context context, TypedArray array) {
        // The style defaults to the platform progressBarStyle. An explicit 0 still creates a bar
        // but hides it with GONE, leaving the switcher blank while loading.
        int styleIndex = android.R.attr.progressBarStyle;
        Drawable progressDrawable = null;
        if (array != null) {
            styleIndex = array.getInt(
                            R.styleable.jp_co_velravik_rs1_androidlib_view_WebImageView_velravikProgressBarStyle,
                            styleIndex);
            progressDrawable = array
                            .getDrawable(R.styleable.jp_co_velravik_rs1_androidlib_view_WebImageView_progressDrawable);
        }

        if (styleIndex != 0) {
            mProgressBar = new ProgressBar(context, null, styleIndex);
        } else {
            // スタイル指定なしの場合はプログレスを非表示にする
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            mProgressBar.setVisibility(View.GONE);
        }
        mProgressBar.setIndeterminate(true);
       

        // Without a custom drawable, the bar's own indeterminate drawable is used only to size the
        // bar. A custom AnimationDrawable is started here.
        if (progressDrawable == null) {
            progressDrawable = mProgressBar.getIndeterminateDrawable();
        } else {
            mProgressBar.setIndeterminateDrawable(progressDrawable);
            if (progressDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) progressDrawable).start();
            }
        }
        
        // The bar gets the drawable's intrinsic size and is centred. A drawable with no intrinsic
        // size reports -1, which is the value of MATCH_PARENT.
        LayoutParams lp = new FrameLayout.LayoutParams(progressDrawable.getIntrinsicWidth(),
                progressDrawable.getIntrinsicHeight());
        lp.gravity = Gravity.CENTER;
        super.addView(mProgressBar, 0, lp);

    }
   
    /**
     * Imageの追加をする
     * @param context コンテキスト
     * @param array 属性インスタンス
     */
    private void addImageView(Context context, TypedArray array) {
        
        mImageView = new ImageView(context);
        
        if(array != null)
        {

            // A missing scaleType reads as -1 and takes the default branch, FIT_CENTER. Without
            // attrs, the ImageView keeps its own default.
            int scale = array.getInt(R.styleable.jp_co_velravik_rs1_androidlib_view_WebImageView_scaleType, -1);

            switch (scale) {
                case FIT_XY:
                    mImageView.setScaleType(ScaleType.FIT_XY);
                    break;
                case FIT_START:
                    mImageView.setScaleType(ScaleType.FIT_START);
                    break;
                case FIT_END:
                    mImageView.setScaleType(ScaleType.FIT_END);
                    break;
                case FIT_CENTER:
                    mImageView.setScaleType(ScaleType.FIT_CENTER);
                    break;
                case CENTER:
                    mImageView.setScaleType(ScaleType.CENTER);
                    break;
                case CENTER_CROP:
                    mImageView.setScaleType(ScaleType.CENTER_CROP);
                    break;
                case CENTER_INSIDE:
                    mImageView.setScaleType(ScaleType.CENTER_INSIDE);
                    break;
                case ASYNC:
                    // Makes setImageUrl pass cached files through ImageLoader.load with this
                    // view's layout params instead of decoding them on the calling thread.
                    mAsyncScaling = true;
                    mImageView.setScaleType(ScaleType.FIT_CENTER);
                    break;
                default:
                    mImageView.setScaleType(ScaleType.FIT_CENTER);
                    break;
            }
        }
        LayoutParams lp = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER;
        // The image fills the switcher and goes in at index IMAGE_VIEW, after the spinner.
        super.addView(mImageView, IMAGE_VIEW, lp);

    }

    @Override
    public void reset()
    {
        // After the base reset, child 0 is shown again, so every load starts from the spinner.
        super.reset();
        super.setDisplayedChild(0);
    }


    /**
     * Imageに変わりに表示する画像を指定します。
     * @param resNo 表示するイメージリソースID
     */
    public void setNoImage(int resNo)
    {   
    	// 0 clears the fallback, so later failures show an empty image.
    	if(resNo == 0){
    		mNoImageDrawable = null;
    	}
    	else{
    	    mNoImageDrawable = this.getResources().getDrawable(resNo);
    	}

    }
    
    /**
     * Imageに変わりに表示する画像を指定します。
     * @param drawable 表示するDrawable
     */
    public void setNoImage(Drawable drawable)
    {
        mNoImageDrawable = drawable;
    }

    /**
     * 画像の表示方法をセットする。
     * @param scaleType 表示方法
     */
    public void setScaleType(ScaleType scaleType)
    {
        mImageView.setScaleType(scaleType);
    }

    /**
     * 表示すべきイメージのURLを指定する。
     * @param url 表示するイメージのURL
     */
    public void setImageUrl(String url) {

        // Resetting first keeps the previous image from showing while the new one loads.
        this.reset();
        
        // The tag is set before any branch, null included, so it always holds the latest requested
        // URL.
        mImageView.setTag(url);

        if (url == null) {
            mImageView.setImageDrawable(mNoImageDrawable);
            super.setDisplayedChild(IMAGE_VIEW);
            return;
        } else {

            // The cache file name is the hex form of url.hashCode(). A hash of 255 gives "ff", and
            // a negative hash such as -1 gives the two's-complement form "ffffffff".
            File cache = new File(sCacheDir, Integer.toHexString(url.hashCode()));

            if (cache.exists()) { // ファイルがキャッシュに存在する場合
                if (mAsyncScaling) {
                    // The cached-file path passes false as the third argument, while the download
                    // path below passes true.
                    ImageLoader.load(
                            new DefaultImageLoaderHandler(url, mImageView), cache, false, this.getLayoutParams());
                } else {
                    // The file is decoded synchronously, and the switch to the image happens at
                    // once.
                    this.setImageBitmap(ImageLoader.getBitmap(cache));
                }
            } else {
                
                // With no cache and no network, the fallback is shown at once. Otherwise the
                // spinner stays visible until the handler reports a bitmap.
                if(ApplicationUtils.isNetworkAvailable(getContext())) {
                    ImageLoader.load(
                            new DefaultImageLoaderHandler(url, mImageView), cache, true, this.getLayoutParams());
                }
                else {
                    mImageView.setImageDrawable(mNoImageDrawable);
                    super.setDisplayedChild(IMAGE_VIEW);
                }
            }

        }
    }

    /**
     * Bitmapを設定する。
     * @param bitmap 表示するBitmap
     */
    private void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        // super is used so the switch goes to ViewSwitcher's own setDisplayedChild.
        super.setDisplayedChild(IMAGE_VIEW);
    }

    /**
     * イメージロードハンドラ
     *
     */
    private final class DefaultImageLoaderHandler extends ImageLoaderHandler {

        /**
         * コンストラクタ
         * @param url URL
         * @param view ImageView
         */
        public DefaultImageLoaderHandler(String url, ImageView view) {
            super(url, view);
        }

        /**
         * Bitmapをセットする
         * @param bitmap 表示するBitmap
         * @return true...セット完了
         */
        @Override
        protected boolean setImageBitmap(Bitmap bitmap) {
            // The view switches to the image child only when the base class reports that the
            // bitmap was set; on false the spinner stays. WebImageView.super calls the enclosing
            // switcher's setDisplayedChild from this inner class.
            boolean result = super.setImageBitmap(bitmap);
            if (result) {
                WebImageView.super.setDisplayedChild(IMAGE_VIEW);
            }
            return result;
        }
    }

}
