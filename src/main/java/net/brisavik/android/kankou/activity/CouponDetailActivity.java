/*
 * Coupon detail screen under a custom title bar. The spot name, coupon ID and coupon spot ID
 * arrive as intent extras. The coupon ID is looked up through CouponItemDao to fill in the title,
 * contents and ID text, and the spot ID goes with the page view to both analytics helpers on each
 * resume. An LTV conversion is also sent through the ad SDK from onCreate.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.LtvManager;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.Page;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.CouponItemDao;

/**
 * クーポン詳細
 */
public final class CouponDetailActivity extends AbstractBaseActivity {

    private static final String TAG = "CouponDetailActivity";

    private CouponItemDao mCouponItemDao;

    private String mSpotName;

    private String mCouponId;
    private String mCouponSpotId;

    public static final String SPOT_NAME = "couponDetailSpotName";
    public static final String COUPON_ID = "couponDetailId";
    public static final String COUPON_SPOT_ID = "couponSpotId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and setFeatureInt
        // applied after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_coupon_detail);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_titlebar);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(getResources().getString(R.string.title_coupon));

        final Intent intent = getIntent();

        mSpotName = intent.getStringExtra(CouponDetailActivity.SPOT_NAME);
        mCouponId = intent.getStringExtra(CouponDetailActivity.COUPON_ID);
        mCouponSpotId = intent.getStringExtra(CouponDetailActivity.COUPON_SPOT_ID);

        mCouponItemDao = new CouponItemDao(this.getApplicationContext(), null);

        initLayout();
        // Called from onCreate, so every recreation of the activity sends the conversion again.
        sendLtv();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen is tracked again.
        AnalyticsUtils
        .getInstance(getApplication())
        .trackCouponInfoOverridesedPageView(Page.COUPON_DETAIL,
                mCouponSpotId, null);
        // SiteCatalyst
        SiteCatalystUtil.trackStateCouponPage(getApplicationContext(), SiteCatalystPage.COUPON_DETAIL, null, null, mCouponSpotId);
    }

    /**
     * initialize of view.
     */
    private void initLayout() {
        // With no coupon ID, no query runs and the views keep their layout contents.
        if (!TextUtils.isEmpty(mCouponId)) {
            Cursor cursor = mCouponItemDao.queryByCouponId(mCouponId);
            // Only the first matching row is used; with no match the views are left unchanged.
            if (cursor.moveToNext()) {
                TextView spotName = (TextView) findViewById(R.id.coupon_detail_spot_name);
                spotName.setText(mSpotName);

                // あればクーポンタイトルをセット
                String couponTitle = cursor.getString(cursor
                        .getColumnIndex("coupon_title"));
                // An empty title or empty contents leaves that view unchanged.
                if (!TextUtils.isEmpty(couponTitle)) {
                    TextView couponTitleTextView = (TextView) findViewById(R.id.coupon_detail_coupon_title);
                    couponTitleTextView.setText(couponTitle);
                }

                String couponContens = cursor.getString(cursor
                        .getColumnIndex("coupon_contents"));
                if (!TextUtils.isEmpty(couponContens)) {
                    // あれば概要をセット
                    TextView couponDescriptionTextView = (TextView) findViewById(R.id.coupon_detail_coupon_description);
                    couponDescriptionTextView.setText(couponContens);
                }
                // couponID
                TextView couponId = (TextView) findViewById(R.id.coupon_detail_coupon_id);
                couponId.setText("クーポンID:" + mCouponId);
            }
            cursor.close();
        }
    }

    private void sendLtv() {
        AdManager manager = new AdManager(this);
        LtvManager ltv = new LtvManager(manager);
        ltv.sendLtvConversion(3117);
    }
}
