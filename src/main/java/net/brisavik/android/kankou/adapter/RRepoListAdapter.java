/*
 * Binds cursor rows, loaded as RyoteiSearch.Ryotei, to list items that can show a rank badge, a
 * popular label on the first row, a picture, title, dates, label chips, a nickname or a
 * publication flag, four counters, a favorite toggle and a summary. Constructor flags decide which
 * parts appear. newView applies the flags that change the layout once per inflated view, and
 * bindView reads the rest on every bind. The theme, companion and companion-count maps turn codes
 * from the row into chip text and are replaced through setters. Favorite state is kept outside the
 * adapter in a RepoFavoriteListener, which bindView queries and the toggle's click handler
 * notifies.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.Map;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.ui.FlowLayout;
import net.brisavik.android.kankou.util.DateUtil;
import net.brisavik.android.kankou.util.RyoteiSearchUtil;

import calvizo.core.view.EllipsizingTextView;

public final class RRepoListAdapter extends CursorAdapter {

    /**
     * 自分のお気に入りレポに追加するレポのお気に入り機能関係を利用する実装をするクラス
     */
    public interface RepoFavoriteListener {
        /**
         * レポIDを指定して現在お気に入り済みかを返す
         *
         * @param repoId レポID
         * @return お気に入り済みかを返す
         */
        boolean isRepoFavorited(String repoId);

        /**
         * レポIDを指定して現在のお気に入り状態を更新する
         *
         * @param repoId    お気に入り対象のレポID
         * @param favorited お気に入り状態にするかを指定。
         */
        void onRepoFavoriteChanged(String repoId, boolean favorited);

        /**
         * お気に入り情報が取得済みかを返すメソッド。
         */
        boolean isAcquiredFavoriteInfo();

        /**
         * お気に入り更新中かを返すメソッド
         */
        boolean isStartFavoriteUpdate();

    }

    /**
     * Optional; while null, bindView neither shows nor wires the favorite toggle.
     */
    private RepoFavoriteListener mListener;

    private boolean mIsShowNickName = true;
    private boolean mHasSortId = false;
    private boolean mIsShowAddRepoFav = false;
    private boolean mShowSummary = false;
    private boolean mSummaryElipsize = false;
    private boolean mIsShowPopularLabel = false;
    /**
     * These maps turn codes into chip text and are empty by default, so chips get empty text until
     * a map is set. bindView reads them at bind time, so a map set later only changes rows bound
     * afterward.
     */
    private Map<String, String> mThemeMap = new LinkedHashMap<>();
    private Map<String, String> mCompanionMap = new LinkedHashMap<>();
    private Map<String, String> mCompanionCountMap = new LinkedHashMap<>();

    private final LayoutInflater mInflater;

    public RRepoListAdapter(final Context context, final Cursor cursor, boolean isShowNickName,
                            boolean hasSortId, boolean isShowAddRepoFav, boolean isShowSummary, boolean summaryElipsize, boolean isShowPopularLabel) {
        // Passing true asks CursorAdapter to requery automatically when the cursor's content
        // changes.
        super(context, cursor, true);
        this.mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.mIsShowNickName = isShowNickName;
        this.mHasSortId = hasSortId;
        this.mIsShowAddRepoFav = isShowAddRepoFav;
        this.mShowSummary = isShowSummary;
        this.mSummaryElipsize = summaryElipsize;
        this.mIsShowPopularLabel = isShowPopularLabel;
    }

    /**
     * The toggle's click handlers read this field at click time, so a new listener also applies to
     * rows that are already bound.
     */
    public void setOnRyoteiFavoriteChangedListener(final RepoFavoriteListener listener) {
        this.mListener = listener;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // The holder was attached by newView. Views are recycled, so the steps below reset any
        // state that a previous row may have set.
        ViewHolder holder = (ViewHolder) view.getTag();
        final RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(cursor);

        final Resources resources = context.getResources();

        final String imageUrl = ryotei.imgUrlXl;
        // Picasso does not accept an empty path, so a null or empty URL loads the placeholder
        // drawable directly. A failed load falls back to the same placeholder.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(context).load(imageUrl).error(R.drawable.bg_ph_default).into(holder.picture);
        } else {
            Picasso.with(context).load(R.drawable.bg_ph_default).into(holder.picture);
        }

        // 人気ラベル初期化
        if (mIsShowPopularLabel) {
            // Hidden first so a recycled view that once showed the first row does not keep the
            // label. Only cursor position 0 shows it, with the current date formatted as
            // yyyy/MM/dd.
            holder.popularLabelLayout.setVisibility(View.GONE);
            if (cursor.getPosition() == 0) {
                // 一番上のレポだけに人気ラベルを表示
                holder.popularLabelLayout.setVisibility(View.VISIBLE);
                holder.popularLabelUpdateDate.setText(
                        resources.getString(R.string.top_popular_repo_update_label, DateUtil.getNowDateTimeByFormat("yyyy/MM/dd"))
                );
            }
        }

        // ランキングアイコン初期化
        if (holder.rankingIcon.getVisibility() == View.VISIBLE) {
            // The badge is visible only when newView was built with a sort order. Its text is
            // cleared first so a number drawn for a lower rank does not carry over.
            holder.rankingIcon.setText("");

            int resId = 0;
            // Positions 0, 1 and 2 get the gold, silver and bronze backgrounds with no text. Any
            // later position gets the plain background and its 1-based rank; for example, position
            // 4 shows "5".
            switch (cursor.getPosition()) {
                case 0:
                    resId = R.drawable.ic_ranking_gold;
                    break;
                case 1:
                    resId = R.drawable.ic_ranking_silver;
                    break;
                case 2:
                    resId = R.drawable.ic_ranking_bronze;
                    break;
                default:
                    resId = R.drawable.ic_ranking_other;
                    holder.rankingIcon.setTextColor(ContextCompat.getColor(context, R.color.kankouBlackText));
                    holder.rankingIcon.setText(String.valueOf(cursor.getPosition() + 1));
                    break;
            }
            holder.rankingIcon.setBackgroundResource(resId);
        }

        holder.title.setText(ryotei.title);
        holder.startEndDate.setText(RyoteiSearchUtil.toStartEndDate(context, ryotei.ryoteiStartDate, ryotei.ryoteiEndDate));

        // Chips are rebuilt from scratch on every bind because the view may still hold a previous
        // row's chips.
        holder.themeFlowLayout.removeAllViews();

        // 同行種別
        final String companionKbn = ryotei.compaionKbn;
        // This chip is inflated even when the companion code is skipped; in that case it is simply
        // not added.
        TextView textView = getThemeText(holder.themeFlowLayout);
        // Empty and "0" codes add no chip. Any other code is looked up in mCompanionMap, and a
        // code missing from the map yields a chip with empty text.
        if (!TextUtils.isEmpty(companionKbn) && !TextUtils.equals(companionKbn, "0")) {
            textView.setText(mCompanionMap.get(companionKbn));
            holder.themeFlowLayout.addView(textView);
        }
        // 同行人数
        final String companionCount = ryotei.persons;
        // Follows the same rule as the companion code, using mCompanionCountMap and a fresh chip.
        if (!TextUtils.isEmpty(companionCount) && !TextUtils.equals(companionCount, "0")) {
            textView = getThemeText(holder.themeFlowLayout);
            textView.setText(mCompanionCountMap.get(companionCount));
            holder.themeFlowLayout.addView(textView);
        }

        // テーマ（複数）
        final String theme = ryotei.theme;
        if (!TextUtils.isEmpty(theme)) {
            // A comma-separated list gives one chip per entry, in order. For example, "a,b" gives
            // two chips carrying mThemeMap's texts for a and b.
            final String[] themeArr = theme.split(",");
            for (String s : themeArr) {
                textView = getThemeText(holder.themeFlowLayout);
                textView.setText(mThemeMap.get(s));
                holder.themeFlowLayout.addView(textView);
            }
        }
        // With no chips the layout is hidden. Otherwise a dummy view, inflated from its own
        // layout, is appended after the last chip.
        if (holder.themeFlowLayout.getChildCount() <= 0) {
            holder.themeFlowLayout.setVisibility(View.GONE);
        } else {
            holder.themeFlowLayout.setVisibility(View.VISIBLE);
            View dummyView = mInflater.inflate(R.layout.inflate_dummy_view_for_flowlayout, holder.themeFlowLayout, false);
            holder.themeFlowLayout.addView(dummyView);
        }

        // 表示部分変更
        if (mIsShowNickName) {
            // ニックネーム表示
            holder.nickName.setText(ryotei.nickName);
        } else {
            // 公開・非公開表示
            final String publicationKbn = ryotei.publicationKbn;
            if (!TextUtils.isEmpty(publicationKbn)) {
                // Code "0" shows the private label and icon, and "2" shows the public ones. Any
                // other non-empty code sets neither.
                if (TextUtils.equals(publicationKbn, "0")) {
                    // 非公開
                    holder.publication.setText(resources.getString(R.string.repo_publication_kbn_private_name));
                    holder.publication.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_public_flag_close), null, null, null);
                } else if (TextUtils.equals(publicationKbn, "2")) {
                    // 公開中
                    holder.publication.setText(resources.getString(R.string.repo_publication_kbn_public_name));
                    holder.publication.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_public_flag), null, null, null);
                }
            }
        }
        // Each count is converted to a string and passed to its own RyoteiSearchUtil formatter,
        // which produces the displayed text.
        holder.pvCount.setText(RyoteiSearchUtil.getPVOmissionCount(String.valueOf(ryotei.pvCnt)));
        holder.referenceCount.setText(RyoteiSearchUtil.getReferenceOmissionCount(String.valueOf(ryotei.referenceCnt)));
        holder.clipCount.setText(RyoteiSearchUtil.getFavoriteOmissionCount(String.valueOf(ryotei.clipCnt)));
        holder.reviewCount.setText(RyoteiSearchUtil.getReviewOmissionCount(String.valueOf(ryotei.reviewCnt)));

        // The toggle appears only when it was enabled at construction, a listener is set, and the
        // listener reports that favorite info has been acquired.
        if (mIsShowAddRepoFav && (mListener != null) && mListener.isAcquiredFavoriteInfo()) {
            holder.addRepoFav.setVisibility(View.VISIBLE);
            // The selected state mirrors the listener's answer for this row's id.
            holder.addRepoFav.setSelected(mListener.isRepoFavorited(ryotei.ryoteiId));
            holder.addRepoFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // お気に入り処理
                    if (mListener != null && !mListener.isStartFavoriteUpdate()) {
                        // Requests the opposite of the button's current selected state, and
                        // ignores the click while the listener reports an update in progress. The
                        // row's ryotei is captured, so each bind installs a handler for its own
                        // id.
                        mListener.onRepoFavoriteChanged(ryotei.ryoteiId, !v.isSelected());
                    }
                }
            });
        }

        // 概要の表示有無を切り分ける
        if (mShowSummary) {
            holder.summaryText.setText(ryotei.description);
            holder.summaryLayout.setVisibility(View.VISIBLE);
            // Ellipsizing at the end after three lines is applied only when summaryElipsize was
            // set.
            if (mSummaryElipsize) {
                holder.summaryText.setEllipsize(TextUtils.TruncateAt.END);
                holder.summaryText.setMaxLines(3);
            }
        } else {
            holder.summaryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Inflating with the parent but not attaching it keeps the layout parameters from the
        // layout's XML.
        View view = this.mInflater.inflate(R.layout.adapter_r_plan_repo_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (EllipsizingTextView) view.findViewById(R.id.titleText);
        holder.startEndDate = (EllipsizingTextView) view.findViewById(R.id.startAndEndDateText);
        holder.picture = (ImageView) view.findViewById(R.id.picture);
        // When a summary is shown, the picture gets full width and the editPictureHeight dimension
        // as its height, replacing its params from the layout file.
        if (mShowSummary) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.editPictureHeight));
            holder.picture.setLayoutParams(params);
        }
        holder.rankingIcon = (TextView) view.findViewById(R.id.rankingIcon);
        // Only here is the badge made visible; bindView checks this visibility to decide whether
        // to draw a rank.
        if (mHasSortId) {
            holder.rankingIcon.setVisibility(View.VISIBLE);
        }
        holder.themeFlowLayout = (FlowLayout) view.findViewById(R.id.themeFlowLayout);
        holder.countsLayout = (RelativeLayout) view.findViewById(R.id.countsLayout);
        // This adapter always shows the counters row.
        holder.countsLayout.setVisibility(View.VISIBLE);
        // 公開・非公開表記
        holder.publication = (TextView) view.findViewById(R.id.publication);
        // ニックネーム表記
        holder.nickName = (TextView) view.findViewById(R.id.nickName);
        holder.nickNameTitle = (TextView) view.findViewById(R.id.nickNameTitle);
        // Without the nickname, the publication flag takes its place and both nickname views are
        // hidden.
        if (!mIsShowNickName) {
            holder.publication.setVisibility(View.VISIBLE);
            holder.nickName.setVisibility(View.GONE);
            holder.nickNameTitle.setVisibility(View.GONE);

        }
        holder.pvCount = (TextView) view.findViewById(R.id.pvCount);
        holder.referenceCount = (TextView) view.findViewById(R.id.referenceCount);
        holder.clipCount = (TextView) view.findViewById(R.id.clipCount);
        holder.reviewCount = (TextView) view.findViewById(R.id.reviewCount);
        holder.addRepoFav = view.findViewById(R.id.addRepoFav);
        // レポ概要
        holder.summaryText = (EllipsizingTextView) view.findViewById(R.id.summaryText);
        holder.summaryLayout = (ViewGroup) view.findViewById(R.id.summaryLayout);
        // ポピュラーラベル要素の初期化
        holder.popularLabelLayout = (LinearLayout) view.findViewById(R.id.popular_label_layout);
        holder.popularLabelUpdateDate = (TextView) view.findViewById(R.id.popular_label_update_date);
        view.setTag(holder);
        return view;
    }

    /**
     * Replaces the map outright. It must not be null, because bindView calls get on it whenever a
     * row has a theme.
     */
    public void setThemeMap(Map<String, String> themeMap) {
        this.mThemeMap = themeMap;
    }

    public void setCompanionMap(Map<String, String> companionMap) {
        this.mCompanionMap = companionMap;
    }

    public void setCompanionCountMap(Map<String, String> companionCountMap) {
        this.mCompanionCountMap = companionCountMap;
    }

    /**
     * Inflates a chip using the flow layout as parent for its layout parameters but does not
     * attach it; the caller adds it.
     */
    private TextView getThemeText(FlowLayout flowLayout) {
        return (TextView) mInflater.inflate(R.layout.inflate_text_view, flowLayout, false);
    }

    /**
     * Caches child views once per inflated item. newView stores it as the view's tag, and bindView
     * reads it back.
     */
    final static class ViewHolder {

        public TextView rankingIcon;

        public ImageView picture;

        public EllipsizingTextView title;

        public EllipsizingTextView startEndDate;

        public FlowLayout themeFlowLayout;

        public EllipsizingTextView summaryText;

        public ViewGroup summaryLayout;

        public RelativeLayout countsLayout;

        public TextView publication;

        public TextView nickName;

        public TextView nickNameTitle;

        public TextView pvCount;

        public TextView referenceCount;

        public TextView clipCount;

        public TextView reviewCount;

        public View addRepoFav;

        public LinearLayout popularLabelLayout;

        public TextView popularLabelUpdateDate;
    }
}
