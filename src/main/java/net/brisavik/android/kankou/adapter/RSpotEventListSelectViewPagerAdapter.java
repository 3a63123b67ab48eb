/*
 * Turns each row of a Cursor into one ViewPager page that shows a spot or event's name, rating,
 * period, description and picture. Each page also has a checkbox whose state is read from and
 * reported to a SelectedItemListener. instantiateItem inflates and fills a fresh view, adds it to
 * the container and returns an ItemInfo key holding the view, the row's code from column 1, the
 * position and the checked state. isViewFromObject matches pages through that key's view, and
 * getItemPosition compares the key with the current row and selection so that stale pages are
 * rebuilt. changeCursor closes the old cursor and triggers that check for all pages.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;

import calvizo.core.view.EllipsizingTextView;

/**
 * RSスポットイベント一覧をViewPagerで表示するためのAdapterクラス
 *
 */
public final class RSpotEventListSelectViewPagerAdapter extends PagerAdapter {
    /**
     * Shared by every page: instantiateItem, getItemPosition and getItemAtPosition all move it, so
     * its current row is whichever one was visited last.
     */
    private Cursor mCursor;
    private final LayoutInflater mInflater;
    /**
     * Must be set before pages are built, because instantiateItem and getItemPosition call
     * isItemSelected on it without a null check; only the page click handler tests it for null.
     */
    private SelectedItemListener mSelectedItemListener;
    /**
     * Page keys mapped to the positions they were built for. Filled in instantiateItem and
     * emptied whenever the cursor changes.
     */
    private Map<Object, Integer> mInstanceatedView = new LinkedHashMap<Object, Integer>();

    /**
     * Formats to one decimal place, so a rating of 4f is shown as "4.0" and 3.5f as "3.5".
     */
    private final DecimalFormat mRatingFormat;

    /**
     * Key object handed to the pager for a page. When the row could not be loaded its fields keep
     * their defaults, with mView null, so isViewFromObject never matches it.
     */
    private class ItemInfo {
        private View mView;
        private String mId;
        private int mPosition;
        /**
         * Checked state captured when the page was built; getItemPosition compares it with the
         * listener's current answer to spot selection changes made elsewhere.
         */
        private boolean mIsChecked;
    }

    /**
     * onCheckBoxChanged is called after the checkbox has taken its new state, with the row's code,
     * name, picture URL and page position; isItemSelected decides the checked state a page starts
     * with.
     */
    public interface SelectedItemListener {
        void onCheckBoxChanged(String sightseeingCode, String name, String picture, int position);
        void onItemClicked(View view, int position);
        boolean isItemSelected(String sightseeingCode);
    }

    /**
     *
     * @param c 表示するデータのCursor
     */
    public RSpotEventListSelectViewPagerAdapter(Context context, Cursor c) {
        super();
        mCursor = c;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRatingFormat = new DecimalFormat("0.0");
    }

    public void setOnItemClickListener(SelectedItemListener listener) {
        mSelectedItemListener = listener;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getCount() {
        // With no cursor the pager has no pages.
        if (mCursor != null) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys of any other type never match a view.
        if(!(object instanceof ItemInfo)){
            return false;
        }
        return view == ((ItemInfo) object).mView;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // 新しくviewを作成
        View view = mInflater.inflate(R.layout.spot_event_view_pager_item, container, false);
        // Pages are never recycled, so these lookups run once per built page and no holder is
        // stored.
        EllipsizingTextView name = (EllipsizingTextView) view.findViewById(R.id.name);
        ViewSwitcher ratingSwitcher = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
        TextView rating = (TextView) view.findViewById(R.id.rating);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        TextView ratingCount = (TextView) view.findViewById(R.id.ratingCount);
        EllipsizingTextView periodText = (EllipsizingTextView) view.findViewById(R.id.period_text);
        EllipsizingTextView text = (EllipsizingTextView) view.findViewById(R.id.text);
        WebImageView picture = (WebImageView) view.findViewById(R.id.picture);
        final ViewGroup checkRelativeLayout = (ViewGroup) view.findViewById(R.id.check_layout);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_selected);

        // positionのデータに更新
        Cursor sightseeingCursor = mCursor;

        // Created before the cursor check so that a key is returned and recorded even for a closed
        // cursor or an unreachable position.
        final ItemInfo info = new ItemInfo();

        // カーソルが閉じているか、positionに移動できないときは内容を設定しない.
        if (!sightseeingCursor.isClosed() && sightseeingCursor.moveToPosition(position)) {
            // Columns read by this adapter: 1 code, 3 checked only for null, 4 name, 7 period, 8
            // description, 9 rating, 10 review count, 11 picture URL.
            final String name_txt = sightseeingCursor.getString(4);
            name.setText(name_txt);

            // RS_POINT.RATINGがDBに存在するかチェック
            ratingSwitcher.setVisibility(View.VISIBLE);
            // A null rating shows child 0 with the no-reviews text; otherwise child 1 shows the
            // formatted rating, the bar and the review count.
            if (sightseeingCursor.isNull(9)) {
                TextView no_rating = (TextView) view.findViewById(R.id.no_rating);
                no_rating.setText("現在クチコミがありません。");
                no_rating.setVisibility(View.VISIBLE);
                ratingSwitcher.setDisplayedChild(0);
            } else {
                float rating_flt = sightseeingCursor.getFloat(9);
                rating.setText(mRatingFormat.format(rating_flt));
                ratingBar.setRating(rating_flt);

                // Defaults to zero when column 10 is null, so a rated row without a count shows
                // "レビュー（0件）".
                int rating_count_int = 0;
                if (!sightseeingCursor.isNull(10)) {
                    rating_count_int = sightseeingCursor.getInt(10);
                }
                ratingCount.setText(new StringBuffer().append("レビュー（").append(rating_count_int).append("件）"));
                ratingSwitcher.setDisplayedChild(1);
            }

            // REVIEW_TYPEがDBに存在するかチェック
            if (sightseeingCursor.isNull(3)) {
                // Hides the whole switcher when column 3 is null, overriding the visibility set
                // before the rating branch, so this check has to stay after it.
                TextView no_rating = (TextView) view.findViewById(R.id.no_rating);
                no_rating.setText("");
                no_rating.setVisibility(View.GONE);
                ratingSwitcher.setVisibility(View.GONE);
            }

            // 期間をレイアウトに代入
            StringBuffer calendar = new StringBuffer();
            String period = sightseeingCursor.getString(7);
            // Only null hides the period; an empty string still leaves the field visible with
            // empty text.
            if (period != null) {
                calendar.append(period);
                periodText.setText(calendar.toString());
                periodText.setVisibility(View.VISIBLE);
            } else {
                periodText.setVisibility(View.GONE);
            }

            // 説明文をレイアウトに代入
            StringBuffer comment = new StringBuffer();
            String description = sightseeingCursor.getString(8);
            // A null description becomes empty text rather than leaving the layout's default text.
            if (description != null) {
                comment.append(description);
            }
            text.setText(comment.toString());

            //表示イメージ設定
            final String picture_path = sightseeingCursor.getString(11);
            // With a URL the image is cropped to fill the view; without one null is passed and the
            // image is centred.
            if (picture_path != null) {
                picture.setImageUrl(picture_path);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                picture.setImageUrl(null);
                picture.setScaleType(ImageView.ScaleType.CENTER);
            }
            picture.setVisibility(ImageView.VISIBLE);

            // チェックボックス&レイアウト設定
            final String sightseeingCode = sightseeingCursor.getString(1);
            checkRelativeLayout.setVisibility(View.VISIBLE);
            // Green marks a selected row and beige an unselected one, the same mapping
            // changeCheckLayoutBackground applies after a click.
            if (mSelectedItemListener.isItemSelected(sightseeingCode)) {
                checkbox.setChecked(true);
                checkRelativeLayout.setBackgroundResource(R.color.kankouLightGreen);
            } else {
                checkbox.setChecked(false);
                checkRelativeLayout.setBackgroundResource(R.color.kankouLightBeige);
            }
            //リスナー設定
            checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A CheckBox toggles itself before its click listener runs, so the listener is
                    // told after the change and the background follows the new state.
                    mSelectedItemListener.onCheckBoxChanged(sightseeingCode, name_txt, picture_path, position);
                    changeCheckLayoutBackground(checkbox, checkRelativeLayout);
                }
            });
            checkRelativeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap on the surrounding layout flips the box by hand, so it behaves like a
                    // direct tap on the checkbox.
                    checkbox.setChecked(!checkbox.isChecked());
                    mSelectedItemListener.onCheckBoxChanged(sightseeingCode, name_txt, picture_path, position);
                    changeCheckLayoutBackground(checkbox, checkRelativeLayout);
                }
            });

            // Filled only for a loaded row; getItemPosition needs the code, position and checked
            // state to decide whether the page is still valid.
            info.mView = view;
            info.mId = sightseeingCode;
            info.mPosition = position;
            info.mIsChecked = checkbox.isChecked();
        }

        //ListViewと同じようにクリックでぃスパッチしてみる.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The only listener call in this class that tolerates a missing listener.
                if (null != mSelectedItemListener) {
                    mSelectedItemListener.onItemClicked(v, position);
                }
            }
        });

        // テンプレートViewを追加
        container.addView(view);
        // Registered with its position; destroyItem removes the entry and changeCursor clears the
        // whole map.
        mInstanceatedView.put(info, position);


        return info;
    }

    @Override
    public int getItemPosition(Object object) {
        ItemInfo info = (ItemInfo) object;
        // Keeps the page only when the row at its position still has the same code and the
        // listener's selection equals the snapshot. For example, a page built checked whose code
        // is now reported unselected returns POSITION_NONE, so the pager destroys and rebuilds it.
        // A null cursor or an unreachable position also gives POSITION_NONE.
        if(null != mCursor &&  mCursor.moveToPosition(info.mPosition)){
            final String sightseeingCode = mCursor.getString(1);
            if (TextUtils.equals(sightseeingCode, info.mId) && mSelectedItemListener.isItemSelected(sightseeingCode) == info.mIsChecked) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the key before detaching its view from the container.
        mInstanceatedView.remove(object);
        container.removeView(((ItemInfo) object).mView);
    };

    /**
     * このAdapterが使うデータを更新する<br />
     * 使い終わったデータは閉じる
     * データが変わっていたらViewを消して、新しいものを出して下さい
     *
     * @param c 新しく置き換えるデータ
     */
    public void changeCursor(Cursor c) {
        // 違うデータのときには、消してから新しいものを置き換える
        if (mCursor != c) {
            // Passing the cursor already in use does nothing, so it is never closed while still
            // shown; a different cursor closes the old one before the swap.
            if (mCursor != null) mCursor.close();
            mInstanceatedView.clear();
            mCursor = c;
            // Makes the pager call getItemPosition for each existing key, which rebuilds pages
            // whose row or selection no longer matches.
            notifyDataSetChanged();
        }
    }

    /**
     * （必要なら）ここに書いてあるview用のデータというのは裏方のcursorなのでクリックしたインデックスのデータを
     * 引っ張りたい場合はこちらをご利用ください。
     */
    public Cursor getItemAtPosition(int position) {
        // Returns the shared cursor itself on the requested row, so its values hold only until a
        // later page build or getItemPosition call moves it again.
        mCursor.moveToPosition(position);
        return mCursor;
    }

    /**
     * チェックレイアウトの背景色を更新する
     *
     * @param checkbox
     * @param checkRelativeLayout
     */
    private void changeCheckLayoutBackground(CheckBox checkbox, ViewGroup checkRelativeLayout) {
        // Keeps the background in step with the checkbox after each tap: green when checked, beige
        // when not.
        if (checkbox.isChecked()) {
            checkRelativeLayout.setBackgroundResource(R.color.kankouLightGreen);
        } else {
            checkRelativeLayout.setBackgroundResource(R.color.kankouLightBeige);
        }
    }

}
