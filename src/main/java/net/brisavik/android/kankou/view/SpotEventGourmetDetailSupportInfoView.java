/*
 * Fills a detail-screen panel from a SpotDetail with three parts: an area/genre line, a row of
 * companion tags with an optional spot or gourmet icon, and a summary that starts collapsed to two
 * lines with a "more" link. setParam is the entry point. It hides each part whose data is missing
 * and lets the helper methods switch individual children off. The summary's collapse is decided
 * only after the first layout pass, through a one-shot layout listener, because the line count is
 * unknown before measurement. moreClicked later expands the text and removes the link. The child
 * view fields are filled by the subclass after inflation, so setParam must run after that.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 観光詳細 親スポット共通補足情報view
 */
@EViewGroup(R.layout.view_detail_support_info)
public class SpotEventGourmetDetailSupportInfoView extends LinearLayout {

    // 最大行数
    private static final int MAX_LINE = 100;
    // 初回表示時の最大行数
    private static final int INIT_MAX_LINE = 2;

    // エリア・ジャンル表示部分
    @ViewById(R.id.view_detail_support_info_alia_text)
    TextView mAriaGenreText;
    // タグ表示層
    @ViewById(R.id.view_detail_support_info_tag_layout)
    LinearLayout mTagLayout;
    // スポットアイコンテキスト
    @ViewById(R.id.view_detail_support_info_tag_title_spot_text)
    TextView mOudouIconText;
    // グルメアイコンテキスト
    @ViewById(R.id.view_detail_support_info_tag_title_gourmet_text)
    TextView mGotoutiIconText;
    /**
     * Tags 1 to 5 pair with compLoneFlg, compCoupleFlg, compFriendsFlg, compSeniorFlg and
     * compOneFlg in that order; setTagDetail hides each tag whose flag is 0.
     */
    @ViewById(R.id.view_detail_support_info_tag1)
    TextView mTagText1;
    @ViewById(R.id.view_detail_support_info_tag2)
    TextView mTagText2;
    @ViewById(R.id.view_detail_support_info_tag3)
    TextView mTagText3;
    @ViewById(R.id.view_detail_support_info_tag4)
    TextView mTagText4;
    @ViewById(R.id.view_detail_support_info_tag5)
    TextView mTagText5;
    // 補足情報テキスト
    @ViewById(R.id.view_support_info_summary_text)
    TextView mSummaryText;
    // more 表示リンク
    @ViewById(R.id.view_support_info_more_layout)
    LinearLayout mMoreLayout;
    // ドット線
    @ViewById(R.id.view_support_info_divider_view)
    View mDividerView;

    /**
     * The constructors only pass through to LinearLayout; every view field stays null until the
     * subclass binds them after inflation.
     */
    public SpotEventGourmetDetailSupportInfoView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailSupportInfoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * viewにパラメータを設定
     *
     */
    public void setParam(SpotDetail spotDetail, DetailType detailType) {
        // With a null detail nothing is changed, so every child keeps its current visibility and
        // text.
        if(spotDetail == null){
            return;
        }
        // エリア・ジャンル設定
        setAriaGenreText(spotDetail, detailType);
        //　タグ設定
        if(isEmptyTag(spotDetail)){
            // Once the tag layout is GONE, the guards at the top of setTagIcon and setTagDetail
            // make those methods return without changes.
            mTagLayout.setVisibility(GONE);
        } else {
            setTagIcon(spotDetail, detailType);
            setTagDetail(spotDetail.sptType);

        }

        // 補足情報設定
        setSummary(spotDetail.sptSummary);
    }

    /**
     * エリア・ジャンル設定
     *
     * @param spotDetail
     * @param detailType
     */
    public void setAriaGenreText(SpotDetail spotDetail, DetailType detailType){
        // A missing area object hides the whole line, even when genre names are present.
        if(spotDetail.area == null){
            mAriaGenreText.setVisibility(GONE);
            return;
        }
        if(!TextUtils.isEmpty(spotDetail.area.largeAreaName)) {
            mAriaGenreText.setText(spotDetail.area.largeAreaName);
        } else {
            // Resetting the text first makes the appends below build on an empty string rather
            // than on text left by an earlier call.
            mAriaGenreText.setText("");
        }
        // If the area name is empty, the genre name starts the text without "／". With
        // both names set, the text reads e.g. "Kanto／Onsen".
        if(!TextUtils.isEmpty(spotDetail.smallGenreName)) {
            if(mAriaGenreText.length() > 0) {
                mAriaGenreText.append("／");
            }
            mAriaGenreText.append(spotDetail.smallGenreName);
        }

		/*
         *	イベントの詳細の場合はジャンル名を追加表示する。
		 */
        if(detailType != DetailType.EVENT){
            // Only EVENT details get a third segment, for example "A／B／C" when all three names are
            // set.
            return;
        }
        if(!TextUtils.isEmpty(spotDetail.exLrgGenreName)) {
            if(mAriaGenreText.length() > 0) {
                mAriaGenreText.append("／");
            }
            mAriaGenreText.append(spotDetail.exLrgGenreName);
        }
    }

    /**
     * タグ表示が空かどうかの判定
     *
     * @param spotDetail
     * @return true:空, false:タグあり。
     */
    private boolean isEmptyTag(SpotDetail spotDetail){
        // Either icon flag alone makes the row non-empty, even with a null sptType; setTagDetail
        // then hides all five tags but the row itself stays.
        if(spotDetail.tourRoyalFlg != 0 || spotDetail.grmtPlaceFlg != 0){
            return false;
        }
        if(spotDetail.sptType == null){
            return true;
        }
        // Both icon flags are already known to be 0 at this point, so the result depends only on
        // the five companion flags.
        if(spotDetail.tourRoyalFlg == 0
                && spotDetail.grmtPlaceFlg == 0
                && spotDetail.sptType.compLoneFlg == 0
                && spotDetail.sptType.compCoupleFlg == 0
                && spotDetail.sptType.compFriendsFlg == 0
                && spotDetail.sptType.compSeniorFlg == 0
                && spotDetail.sptType.compOneFlg == 0){
            return true;
        }
        return false;
    }

    /**
     * タグアイコンの設定
     *
     * @param spotDetail
     * @param detailType
     */
    private void setTagIcon(SpotDetail spotDetail, DetailType detailType){
        if (mTagLayout.getVisibility() == GONE) {
            return;
        }
        // EVENT details show no icon. The method only turns icons on and never sets either one to
        // GONE.
        if((detailType == DetailType.SPOT || detailType == DetailType.OTHER)
                && spotDetail.tourRoyalFlg != 0){
            // スポットアイコンを表示
            mOudouIconText.setVisibility(VISIBLE);
        } else if(detailType == DetailType.GOURMET
                && spotDetail.grmtPlaceFlg != 0){
            // グルメアイコンを表示
            mGotoutiIconText.setVisibility(VISIBLE);
        }
    }

    /**
     * 各タグアイコンの設定
     * ※項目非表示指示。個別の表示非表示指定が必要
     *
     * @param sptType
     */
    private void setTagDetail(SpotDetail.SptType sptType) {
        if (mTagLayout.getVisibility() == GONE) {
            return;
        }
        // A null sptType reaches this point only when one of the icon flags was set.
        if(sptType == null) {
            // 全部非表示
            mTagText1.setVisibility(GONE);
            mTagText2.setVisibility(GONE);
            mTagText3.setVisibility(GONE);
            mTagText4.setVisibility(GONE);
            mTagText5.setVisibility(GONE);
            return;
        }
        // Tags are only ever hidden here; a tag whose flag is set keeps whatever visibility it
        // already has.
        if (sptType.compLoneFlg == 0) {
            mTagText1.setVisibility(GONE);
        }
        if (sptType.compCoupleFlg == 0) {
            mTagText2.setVisibility(GONE);
        }
        if (sptType.compFriendsFlg == 0) {
            mTagText3.setVisibility(GONE);
        }
        if (sptType.compSeniorFlg == 0) {
            mTagText4.setVisibility(GONE);
        }
        if (sptType.compOneFlg == 0) {
            mTagText5.setVisibility(GONE);
        }
    }

    /**
     * 補足情報の設定
     *
     * @param summary
     */
    private void setSummary(final String summary) {
        // サマリーが空の場合は、全て非表示
        if (TextUtils.isEmpty(summary)) {
            mSummaryText.setVisibility(GONE);
            mMoreLayout.setVisibility(GONE);
            mDividerView.setVisibility(GONE);
            return;
        }
        // <BR>を改行に置換する
        mSummaryText.setText(summary.replace("<BR>", "\n"));

        // 補足情報が3行以上である際はmoreリンクを表示
        mSummaryText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mSummaryText.getLineCount() > INIT_MAX_LINE) {
                    mSummaryText.setMaxLines(INIT_MAX_LINE);
                } else {
                    mMoreLayout.setVisibility(GONE);
                }
                // Removing the listener after its first run keeps later layouts, including the one
                // after moreClicked, from collapsing the text again.
                mSummaryText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * moreテキスト押下時の処理
     *
     * @param view
     */
    @Click(R.id.view_support_info_more_layout)
    protected void moreClicked(final View view) {
        mMoreLayout.setVisibility(GONE);
        // Expansion is capped at MAX_LINE (100) lines rather than being unlimited.
        mSummaryText.setMaxLines(MAX_LINE);
    }
}
