/*
 * Lets the user pick an area code and a category code, then returns both to the calling screen as
 * its result. onCreate takes the two codes from the launching intent, or keeps the field defaults,
 * builds the buttons and shows each code's display name. Each selector button opens a picker for a
 * result, and onActivityResult stores the returned code and refreshes that button's label. The
 * confirm button puts both current codes into a RESULT_OK intent under the same keys the launcher
 * used, then finishes. onCreateDialog builds error dialogs by ID; one ends the screen and the
 * other only closes.
 */
package net.brisavik.android.kankou.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.Page;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.dao.CouponLargeAreaDao;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.CouponUtil;

/**
 * 検索条件設定画面アクティビティクラス
 * 検索対象のエリアとカテゴリを選択する画面
 */
public final class CouponFilterActivity extends AbstractBaseActivity {
    /** 地域選択画面ID */
    private static final int COUPON_AREA_REQUEST = 1;
    /** カテゴリ選択画面ID */
    private static final int COUPON_CATEGORY_REQUEST = 2;

    /** ログ識別タグ */
    private static final String TAG = "CouponFilterActivity";

    /** 選択地域ボタン */
    private TextView mAreaButton;
    /** 選択カテゴリボタン */
    private TextView mCategoryButton;

    /** 選択地域 */
    private String mSelectAreaCode = "karea00001";
    /** 選択カテゴリ */
    private String mSelectCategoryCode = "kcate00000";

    /** 地域選択の初期値 intent key */
    public static final String KEY_AREA_CODE = "area_code";
    /** カテゴリ選択の初期値 intent key */
    public static final String KEY_CATEGORY_CODE = "category_code";

    /** クーポン大エリアマスタDao */
    private CouponLargeAreaDao mCouponLargeAreaDao;

    /** エラーダイアログID: ネットワーク接続不可 */
    private static final int DLG_ERROR_NETWORK_NOT_CONNECTABLE = 1;
    /** エラーダイアログID: 簡易メッセージ表示 */
    private static final int DLG_ERROR_POST_WITH_SIMPLE_MESSAGE = 2;
    /** エラーメッセージ */
    private String mErrorMessage;

    /**
     * Only defers to the superclass and puts neither selected code in the bundle; onCreate reads
     * its starting codes from the launching intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルを変更
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_coupon_filter);

        // タイトルを変更
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText(getResources().getString(R.string.area_category_select_label));

        Intent intent = getIntent();

        // TextUtils.isEmpty treats both a missing extra (null) and an empty string as absent, so
        // in those cases the field default stays and the screen still has a code to show.
        String areaCode = intent.getStringExtra(KEY_AREA_CODE);
        if (!TextUtils.isEmpty(areaCode)) {
            mSelectAreaCode = areaCode;
        }

        String categoryCode = intent.getStringExtra(KEY_CATEGORY_CODE);
        if (!TextUtils.isEmpty(categoryCode)) {
            mSelectCategoryCode = categoryCode;
        }

        // The DAO has to exist before initLayout, because initLayout calls updateArea, which looks
        // up the area name through it.
        mCouponLargeAreaDao = new CouponLargeAreaDao(this.getApplicationContext());

        initLayout();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Analytics計測ログ送信
        AnalyticsUtils analyticsUtils = AnalyticsUtils.getInstance(getApplication());
        analyticsUtils.trackPageView(Page.COUPON_SPOT_CONDITION);

        // SiteCatalyst計測ログ送信
        SiteCatalyst sc = new SiteCatalyst(getApplicationContext(), SiteCatalystPage.COUPON_SPOT_CONDITION_SETTING);
        sc.trackState();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, leaves both codes as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case COUPON_AREA_REQUEST:
                // 地域選択
                mSelectAreaCode = data.getStringExtra(KEY_AREA_CODE);
                updateArea();
                break;
            case COUPON_CATEGORY_REQUEST:
                // カテゴリ選択
                mSelectCategoryCode = data.getStringExtra(KEY_CATEGORY_CODE);
                updateCategory();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
        // Both buttons are enabled again whatever the result code or request code, which undoes
        // the disabling done in the click handlers.
        mAreaButton.setEnabled(true);
        mCategoryButton.setEnabled(true);
    }

    /**
     * 画面の初期化を行う
     */
    private void initLayout() {
        mAreaButton = (TextView) findViewById(R.id.area_button);
        mCategoryButton = (TextView) findViewById(R.id.category_button);

        // 地域選択
        mAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the button before launching stops a second quick tap from opening a
                // second picker; onActivityResult enables it again.
                mAreaButton.setEnabled(false);
                Intent data = new Intent(getApplicationContext(), CouponAreaPickerActivity.class);
                // 現在の値を渡す
                data.putExtra(KEY_AREA_CODE, mSelectAreaCode);
                startActivityForResult(data, COUPON_AREA_REQUEST);
            }
        });

        // カテゴリ選択
        mCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mCategoryButton.setEnabled(false);
                Intent data = new Intent(getApplicationContext(), CouponCategoryPickerActivity.class);
                // 現在の値を渡す
                data.putExtra(KEY_CATEGORY_CODE, mSelectCategoryCode);
                startActivityForResult(data, COUPON_CATEGORY_REQUEST);
            }
        });

        // 検索
        Button confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The result keys are the same ones this activity accepts in its launching intent,
                // so a caller can pass the returned codes straight back in next time.
                Intent data = new Intent();
                data.putExtra(KEY_AREA_CODE, mSelectAreaCode)
                    .putExtra(KEY_CATEGORY_CODE, mSelectCategoryCode);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Fills both labels from the starting codes so they show names before any picker has been
        // used.
        updateArea();
        updateCategory();
    }

    /**
     * 地域選択結果の表示を変更
     */
    private void updateArea() {
        // The button shows whatever name the DAO returns for the stored area code.
        String largeAreaName = mCouponLargeAreaDao.getCouponLargeAreaNameByCouponLargeAreaCode(mSelectAreaCode);
        mAreaButton.setText(largeAreaName);
    }

    /**
     * カテゴリ選択結果の表示を変更
     */
    private void updateCategory() {
        // The label is CouponUtil's string for the stored category code, with the flag passed
        // through as given.
        String categoryName = CouponUtil.getCategoryString(mSelectCategoryCode, true);
        mCategoryButton.setText(categoryName);
    }

    /**
     * Only the two error dialog IDs are handled; any other ID throws IllegalArgumentException.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        case DLG_ERROR_NETWORK_NOT_CONNECTABLE:
            dialog = createAlertFinishDialog(id, getResources().getString(R.string.error_network_not_connectable));
            break;
        case DLG_ERROR_POST_WITH_SIMPLE_MESSAGE:
            // The text is read from mErrorMessage at the moment the dialog is first built for this
            // ID.
            dialog = createSimpleAlertDialog(id, mErrorMessage);
            break;
        default:
            throw new IllegalArgumentException();
        }
        return dialog;
    }

    /**
     * アラートダイアログを作成する
     * @param id ダイアログID
     * @param message ダイアログ文言
     * @return アラートダイアログ
     */
    private Dialog createSimpleAlertDialog(final int id, final String message) {
        return AlertDialogUtils
                .getThemeDialog(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // removeDialog drops the cached dialog for this ID, so the next request
                        // builds a new one that reads the message again instead of reusing the
                        // first instance.
                        removeDialog(id);
                    }
                })
                .create();
    }

    /**
     * 画面を終了するアラートダイアログを作成する
     * @param id ダイアログID
     * @param message ダイアログ文言
     * @return アラートダイアログ
     */
    private Dialog createAlertFinishDialog(final int id, final String message) {
        // The screen is finished both from the OK handler and from the dismiss listener, so
        // closing this dialog in any way, such as with the back key, also leaves the activity.
        Dialog dialog = AlertDialogUtils
                .getThemeDialog(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        removeDialog(id);
                        finish();
                    }
                })
                .create();

        // ダイアログが閉じられたら画面を終了する
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                removeDialog(id);
                finish();
            }
        });

        return dialog;
    }
}
