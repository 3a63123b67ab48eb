/*
 * Lists spots and events from a cursor, each row showing a name, a rating, an area, a period text,
 * an introduction, a picture and a selection checkbox. bindView reads columns by index, so the
 * cursor's column order must match those indexes. Selection state is not kept in the adapter.
 * bindView asks the SelectedSpotEventListener whether each id is selected and reports every
 * checkbox, layout or row tap back to it, and the checkbox area's background color follows the
 * checkbox.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;

import calvizo.core.view.EllipsizingTextView;

/**
 * プランのスポット・イベントの選択用のアダプター
 */
public final class RSpotEventListSelectAdapter extends CursorAdapter {

    private final LayoutInflater inflater;

    /**
     * Formats ratings with exactly one decimal place; for example, 4 becomes "4.0" and 3.46
     * becomes "3.5".
     */
    private final DecimalFormat ratingFormat;

    /**
     * When true, bindView shows the area line built from columns 5 and 6.
     */
    private boolean mIsDispArea = false;

    /**
     * Must be non-null, because bindView calls isSelected on it for every row and the click
     * handlers call it without a check.
     */
    private SelectedSpotEventListener mSelectedSpotEventListener;

    /**
     * Holds the setup shared by the public constructor, which chains here before setting the area
     * flag and the listener. Passing true asks CursorAdapter to requery automatically.
     */
    private RSpotEventListSelectAdapter(final Context context, final Cursor cursor) {
        super(context, cursor, true);
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.ratingFormat = new DecimalFormat("0.0");
    }

    /**
     * Initialize Adapter
     */
    public RSpotEventListSelectAdapter(final Context context, final Cursor cursor, final boolean isDispArea, SelectedSpotEventListener eventListener) {
        this(context, cursor);
        this.mIsDispArea = isDispArea;
        this.mSelectedSpotEventListener = eventListener;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // This adapter uses no section header, so the header is always cleared and hidden.
        holder.section_header.setText(null);
        holder.section_header.setVisibility(View.GONE);

        // スポット名称
        final String name = cursor.getString(4);
        holder.name.setText(name);

        holder.switcher.setVisibility(View.VISIBLE);

        // A null column 9 shows the fixed no-review message and switcher child 0. Otherwise child
        // 1 shows the rating value, its bar and a review count, with a null column 10 counted as
        // 0, which gives "レビュー（0件）".
        if (cursor.isNull(9)) {
            TextView textView = (TextView) view.findViewById(R.id.no_rating);
            textView.setText("現在クチコミがありません。");
            textView.setVisibility(View.VISIBLE);
            holder.switcher.setDisplayedChild(0);
        } else {
            // 評価値は小数1桁で表示する
            final float originalRating = cursor.getFloat(9);
            holder.rating.setText(this.ratingFormat.format(originalRating));
            holder.ratingBar.setRating(originalRating);
            int ratingCount = 0;
            if (cursor.isNull(10) == false) {
                ratingCount = cursor.getInt(10);
            }
            holder.ratingCount.setText("レビュー（" + String.valueOf(ratingCount) + "件）");
            holder.switcher.setDisplayedChild(1);
        }
        // A null column 3 overrides the step above: both the message and the whole switcher are
        // hidden.
        if (cursor.isNull(3)) {
            TextView textView = (TextView) view.findViewById(R.id.no_rating);
            textView.setText("");
            textView.setVisibility(View.GONE);
            holder.switcher.setVisibility(View.GONE);
        }

        // 都道府県・エリア表示
        if (this.mIsDispArea) {
            // Joins columns 5 and 6 with " > "; for example, values A and B give "A > B".
            holder.areaText.setText(cursor.getString(5) + " > " + cursor.getString(6));
            holder.areaText.setVisibility(View.VISIBLE);
        } else {
            holder.areaText.setVisibility(View.GONE);
        }

        // 期間表示
        final StringBuffer stringBuffer = new StringBuffer();
        // One buffer is reused for the period text and then the introduction.
        final String more_text = cursor.getString(7);
        if (more_text != null) {
            stringBuffer.append(more_text);
            holder.periodText.setText(stringBuffer.toString());
            holder.periodText.setVisibility(View.VISIBLE);
        } else {
            holder.periodText.setVisibility(View.GONE);
        }

        // Emptied so the period text is not prepended to the introduction. A null introduction
        // leaves empty text.
        stringBuffer.setLength(0);
        final String shortIntoroduction = cursor.getString(8);
        if (shortIntoroduction != null) {
            stringBuffer.append(shortIntoroduction);
        }
        holder.text.setText(stringBuffer.toString());

        final String pictureURL = cursor.getString(11);
        // With a URL the image is center-cropped. Without one the view is cleared and CENTER
        // scaling applies to whatever it then shows.
        if (pictureURL != null) {
            holder.picture.setImageUrl(pictureURL);
            holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.picture.setImageUrl(null);
            holder.picture.setScaleType(ImageView.ScaleType.CENTER);
        }
        holder.picture.setVisibility(View.VISIBLE);

        // Checkboxの設定

        final String id = cursor.getString(1);

        // The background color reflects the listener's selection for this id: green when selected,
        // beige otherwise.
        holder.checkboxLayout.setVisibility(View.VISIBLE);
        if (this.mSelectedSpotEventListener.isSelected(id)) {
            holder.checkbox.setChecked(true);
            holder.checkboxLayout.setBackgroundResource(R.color.kankouLightGreen);
        } else {
            holder.checkbox.setChecked(false);
            holder.checkboxLayout.setBackgroundResource(R.color.kankouLightBeige);
        }

        // イベントリスナーセット
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            // A CheckBox toggles itself before onClick runs, so the listener is notified after the
            // new state is set, and the background then follows that state.
            @Override
            public void onClick(View v) {
                mSelectedSpotEventListener.onCheckBoxChanged(id, name, pictureURL);
                changeCheckLayoutBackground(holder);
            }
        });
        holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the surrounding layout toggles the box by hand, then notifies the
                // listener and recolors in the same way as a tap on the box itself.
                holder.checkbox.setChecked(!holder.checkbox.isChecked());
                mSelectedSpotEventListener.onCheckBoxChanged(id, name, pictureURL);
                changeCheckLayoutBackground(holder);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A row tap does not toggle anything; it only reports the checkbox's current state
                // along with this row's id, name and picture URL.
                mSelectedSpotEventListener.onListViewClick(id, name, pictureURL, holder.checkbox.isChecked());
            }
        });
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Inflated without a parent, so the layout root's XML layout parameters are not applied.
        View view = this.inflater.inflate(R.layout.adapter_spot_event_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.section_header = (TextView) view.findViewById(R.id.section_header);
        holder.name = (EllipsizingTextView) view.findViewById(R.id.name);
        holder.switcher = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
        holder.rating = (TextView) view.findViewById(R.id.rating);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        holder.ratingCount = (TextView) view.findViewById(R.id.ratingCount);
        holder.periodText = (EllipsizingTextView) view.findViewById(R.id.period_text);
        holder.areaText = (TextView) view.findViewById(R.id.area);
        holder.text = (EllipsizingTextView) view.findViewById(R.id.text);
        holder.picture = (WebImageView) view.findViewById(R.id.picture);
        holder.checkbox = (CheckBox) view.findViewById(R.id.cb_selected);
        holder.checkboxLayout = (ViewGroup) view.findViewById(R.id.check_layout);
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the child views once per inflated item. newView stores it as the view's tag, and the
     * click handlers capture it.
     */
    static final class ViewHolder {

        public TextView section_header;

        public EllipsizingTextView name;

        public ViewSwitcher switcher;

        public TextView rating;

        public RatingBar ratingBar;

        public TextView ratingCount;

        public EllipsizingTextView periodText;

        public TextView areaText;

        public EllipsizingTextView text;

        public WebImageView picture;

        public CheckBox checkbox;

        public ViewGroup checkboxLayout;
    }

    /**
     * スポットイベント選択イベントを処理するリスナーを表すクラス
     */
    public interface SelectedSpotEventListener {

        /**
         * CheckBoxのチェック状態が変化したときに呼ばれるメソッド
         *
         * @param id         スポットのID
         * @param name       スポットの名前
         * @param picturePath 画像URL
         */
        void onCheckBoxChanged(final String id, final String name, final String picturePath);

        /**
         * リストのアイテムがタップされたときに呼ばれるメソッド
         *
         * @param spotId    スポットのID
         * @param spotname  スポットの名前
         * @param imagePath 画像URL
         * @param checked   選択済みの場合：true
         */
        void onListViewClick(final String spotId, final String spotname, final String imagePath, final boolean checked);

        /**
         * @param spotId スポットのID
         * @return 選択された場合：true 未選択の場合：false
         */
        boolean isSelected(final String spotId);
    }

    /**
     * Applies the same two colors bindView uses, but chooses between them by the checkbox's
     * current state rather than by asking the listener.
     */
    private void changeCheckLayoutBackground(ViewHolder holder) {
        if (holder.checkbox.isChecked()) {
            holder.checkboxLayout.setBackgroundResource(R.color.kankouLightGreen);
        } else {
            holder.checkboxLayout.setBackgroundResource(R.color.kankouLightBeige);
        }
    }
}
