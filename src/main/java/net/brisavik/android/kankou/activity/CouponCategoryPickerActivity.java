/*
 * Single-column picker for coupon categories, built from the label and code pairs in
 * CouponCategory.categoryStringsArray with blank padding rows at both ends. The category_code
 * extra, or the default code, sets the starting row. Each time scrolling stops, the row in the
 * middle becomes the selection, and OK returns its code as category_code with RESULT_OK. As a
 * subclass of AbstractBaseActivity it also gets that class's lifecycle analytics and key-event
 * handling.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.CouponCategory;
import net.brisavik.android.kankou.util.StringItem;

public final class CouponCategoryPickerActivity extends AbstractBaseActivity {

    ArrayList<StringItem> mCouponCategoryItems;

    /**
     * Padding rows at each end: first visible position 0 places list index 2, the first real
     * category, in the middle.
     */
    static final int LIST_PADDING_ITEM_COUNT = 2; // センタリングするためにダミー要素を入れる

    private static final String PADDING_ITEM = "DUMMY";

    /**
     * Used when the intent has no category code or the code is not found.
     */
    public static final String DEFAULT_CATEGORY_CODE = "kcate00000";

    ListView mCouponCategoryList;

    /**
     * Code of the middle row; setCategoryData returns it.
     */
    String mSelectCategoryCode;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String categoryCode = intent.getStringExtra("category_code");
        // A missing or empty extra falls back to the default category.
        if (!TextUtils.isEmpty(categoryCode)) {
            mSelectCategoryCode = categoryCode;
        } else {
            mSelectCategoryCode = DEFAULT_CATEGORY_CODE;
        }

        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_date_picker);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCategoryData();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCouponCategoryItems = new ArrayList<StringItem>();
        initLayout();
    }

    void setCategoryData() {
        Intent intent = new Intent();
        intent.putExtra("category_code", mSelectCategoryCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /** クーポンカテゴリのリストを作る */
    private void addCouponCategoryItems() {
        // ダミー要素を追加(リストの前):センタリングするため
        for (int i = 0; i < LIST_PADDING_ITEM_COUNT; i++) {
            mCouponCategoryItems.add(new StringItem("", PADDING_ITEM));
        }

        // Column 0 of each pair is the shown label and column 1 is the returned code; rows keep
        // array order.
        for (int i = 0; i < CouponCategory.categoryStringsArray.length; i++) {
            mCouponCategoryItems.add(new StringItem(
                    CouponCategory.categoryStringsArray[i][0],
                    CouponCategory.categoryStringsArray[i][1]));
        }
        // ダミー要素を追加(リストの後):センタリングするため
        for (int i = 0; i < LIST_PADDING_ITEM_COUNT; i++) {
            mCouponCategoryItems.add(new StringItem("", PADDING_ITEM));
        }
    }

    /** リストを初期化する */
    private void initLayout() {
        ViewStub stub = (ViewStub) findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.picker_one_column);
        View view = stub.inflate();

        mCouponCategoryList = (ListView) view.findViewById(R.id.list1);
        ArrayAdapter<StringItem> couponCategoryAdapter = new ArrayAdapter<StringItem>(this,
                R.layout.picker_item, mCouponCategoryItems);
        mCouponCategoryList.setAdapter(couponCategoryAdapter);

        mCouponCategoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Ignores movement until the list comes to rest.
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
                mSelectCategoryCode = mCouponCategoryItems.get(newSelection + LIST_PADDING_ITEM_COUNT).value;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // クーポンカテゴリの選択状態を作る
        addCouponCategoryItems(); // 選択位置を取得するために事前に必要

        // 検索範囲に一致する要素を探す
        int position = StringItem.getPosition(mCouponCategoryItems, mSelectCategoryCode);
        // An unknown requested code falls back to the default category's row.
        if (position == -1) {
            position = StringItem.getPosition(mCouponCategoryItems, DEFAULT_CATEGORY_CODE);
            if (position == -1) {
                // 指定がなければ先頭
                position = 0;
            }
        }
        // 選択項目を変更
        // パディングの有無による数字ずれを調整
        position = position - LIST_PADDING_ITEM_COUNT;
        // Syncs the stored code with the row actually selected, so an unknown requested code is
        // replaced before OK is pressed.
        mSelectCategoryCode = mCouponCategoryItems.get(position + LIST_PADDING_ITEM_COUNT).value;
        mCouponCategoryList.setSelection(position);
    }

    /**
     * ListViewの中央にある要素を選択項目とする
     *
     * Picker スクロール終了時に呼ばれる
     * @param view 現在表示状態のビュー
     * @return 選択された項目
     */
    static int getPickerSelection(AbsListView view) {
        int firstVisiblePosition = view.getFirstVisiblePosition();
        View firstItem = view.getChildAt(0);
        // 1項目の表示領域が縦方向半分以上画面から消えていたら次に繰り上げる
        final int remain = (firstItem.getTop() + firstItem.getHeight() / 2);
        // Example: 80px rows with the first child's top at -50 give -10, so the position after the
        // first visible one is chosen; a top of -30 gives 10 and the first visible one is kept.
        return (remain < 0) ? firstVisiblePosition + 1 : firstVisiblePosition;
    }
}
