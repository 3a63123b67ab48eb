/*
 * Single-column picker for coupon large areas, read through CouponLargeAreaDao and framed by blank
 * padding rows so that any real row can sit in the middle of the list. onCreate takes the starting
 * code from the area_code extra, or the default, and initLayout fills the list and scrolls to that
 * code. The scroll listener updates the chosen code each time scrolling stops. OK returns the
 * current code as area_code with RESULT_OK, and Back finishes without setting a result.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.CouponLargeAreaDao;
import net.brisavik.android.kankou.util.StringItem;

public final class CouponAreaPickerActivity extends AppCompatActivity {

    CouponLargeAreaDao mCouponLargeAreaDao;

    ArrayList<StringItem> mCouponAreaItems;

    /**
     * Padding rows at each end: the middle row's list index is the first visible position plus
     * this count, e.g. first visible 0 puts index 2, the first real area, in the middle.
     */
    static final int LIST_PADDING_ITEM_COUNT = 2; // センタリングするためにダミー要素を入れる

    /**
     * Value of each padding row; their labels are empty.
     */
    private static final String PADDING_ITEM = "DUMMY";

    /**
     * Used when the intent gives no area code or the given code is not in the list.
     */
    public static final String DEFAULT_AREA_CODE = "karea00001";
    public static final String LOCATION_AREA_CODE = "karea00000";

    ListView mCouponAreaList;

    /**
     * Code of the row currently in the middle; OK returns it.
     */
    String mSelectAreaCode;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String areaCode = intent.getStringExtra("area_code");
        // A missing or empty extra falls back to the default area.
        if (!TextUtils.isEmpty(areaCode)) {
            mSelectAreaCode = areaCode;
        } else {
            mSelectAreaCode = DEFAULT_AREA_CODE;
        }

        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_date_picker);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAreaData();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCouponAreaItems = new ArrayList<StringItem>();
        mCouponLargeAreaDao = new CouponLargeAreaDao(getApplicationContext());
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void setAreaData() {
        Intent intent = new Intent();
        intent.putExtra("area_code", mSelectAreaCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /** クーポンエリアのリストを作る */
    private void addCouponAreaItems() {
        // ダミー要素を追加(リストの前):センタリングするため
        for (int i = 0; i < LIST_PADDING_ITEM_COUNT; i++) {
        	mCouponAreaItems.add(new StringItem("", PADDING_ITEM));
        }
        // Rows keep cursor order; a null cursor leaves only the padding rows.
        final Cursor c = mCouponLargeAreaDao.query(null);
        while (c != null && c.moveToNext()) {
        	mCouponAreaItems.add(new StringItem(
        			c.getString(c.getColumnIndex("coupon_large_area_name")),
        			c.getString(c.getColumnIndex("coupon_large_area_code"))));
        }
        if (c != null) {
            c.close();
        }
        // ダミー要素を追加(リストの後):センタリングするため
        for (int i = 0; i < LIST_PADDING_ITEM_COUNT; i++) {
        	mCouponAreaItems.add(new StringItem("", PADDING_ITEM));
        }
    }

    /** リストを初期化する */
    private void initLayout() {
        ViewStub stub = (ViewStub) findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.picker_one_column);
        View view = stub.inflate();

        mCouponAreaList = (ListView) view.findViewById(R.id.list1);
        ArrayAdapter<StringItem> couponAreaAdapter = new ArrayAdapter<StringItem>(this,
                R.layout.picker_item, mCouponAreaItems);
        mCouponAreaList.setAdapter(couponAreaAdapter);

        mCouponAreaList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the final resting position counts; intermediate scroll states are ignored.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                // スクロール終了後にすぐに選択状態にしたいが
                // パディングもしくはgetPickerSelectionの処理の実装の仕方で
                // 自動選択が効かないので手動で選択する
                // (パディングで挟むためにリストの要素で2個ずれている
                // また終了後の位置の丸め方で選択項目がズレるのでそれも反映する)
                final int newSelection = getPickerSelection(view);
                view.setSelection(newSelection);

                // 新しい選択項目のインデックスを保持する
                // 先頭にパディング要素があるのでずれる
                mSelectAreaCode = mCouponAreaItems.get(newSelection + LIST_PADDING_ITEM_COUNT).value;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // クーポンエリアの選択状態を作る
        addCouponAreaItems(); // 選択位置を取得するために事前に必要

        // 検索範囲に一致する要素を探す
        int position = StringItem.getPosition(mCouponAreaItems, mSelectAreaCode);
        // A code not found in the list falls back to the default area's row.
        if (position == -1) {
            position = StringItem.getPosition(mCouponAreaItems, DEFAULT_AREA_CODE);
            if (position == -1) {
                // 指定がなければ先頭
                position = 0;
            }
        }
        // 選択項目を変更
        // パディングの有無による数字ずれを調整
        position = position - LIST_PADDING_ITEM_COUNT;
        // Re-reading the code replaces an unknown requested code with the code of the row actually
        // shown.
        mSelectAreaCode = mCouponAreaItems.get(position + LIST_PADDING_ITEM_COUNT).value;
        mCouponAreaList.setSelection(position);
    }


    /**
     * ListViewの中央にある要素を選択項目とする
     *
     * Picker スクロール終了時に呼ばれる
     * @param view 現在表示状態のビュー
     * @return 選択された項目
     */
    static int getPickerSelection(AbsListView view) {
        // Returns a first-visible position, which is the middle row's index minus the padding
        // count.
        int firstVisiblePosition = view.getFirstVisiblePosition();
        View firstItem = view.getChildAt(0);
        // 1項目の表示領域が縦方向半分以上画面から消えていたら次に繰り上げる
        final int remain = (firstItem.getTop() + firstItem.getHeight() / 2);
        // Example: 100px rows with the first child's top at -60 give -10, so the next position is
        // chosen; a top of -40 gives 10 and the current one is kept.
        return (remain < 0) ? firstVisiblePosition + 1 : firstVisiblePosition;
    }
}
