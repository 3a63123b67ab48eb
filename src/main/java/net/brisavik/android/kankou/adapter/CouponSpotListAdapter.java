package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.CouponUtil;

/**
 * クーポンスポット一覧のアダプタ. One row per coupon_spot_info row: the spot's name, its category,
 * the coupon title where the query holds one, and its thumbnail, as the map's panel shows them.
 */
public class CouponSpotListAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;

    public CouponSpotListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.coupon_spot_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.name)).setText(getString(cursor, "spot_name"));

        TextView category = (TextView) view.findViewById(R.id.category_text);
        String code = getString(cursor, "category_code");
        String categoryStr = TextUtils.isEmpty(code) ? null : CouponUtil.getCategoryString(code);
        category.setText(categoryStr);
        category.setVisibility(TextUtils.isEmpty(categoryStr) ? View.GONE : View.VISIBLE);

        TextView coupon = (TextView) view.findViewById(R.id.coupon_text);
        String couponTitle = getString(cursor, "coupon_title");
        coupon.setText(couponTitle);
        coupon.setVisibility(TextUtils.isEmpty(couponTitle) ? View.GONE : View.VISIBLE);

        WebImageView picture = (WebImageView) view.findViewById(R.id.picture);
        String pictureUrl = getString(cursor, "spot_thumbnail_url");
        picture.setImageUrl(pictureUrl);
        picture.setVisibility(pictureUrl == null ? View.GONE : View.VISIBLE);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
