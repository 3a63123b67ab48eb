/*
 * Shows one review entry as a detail card, binding a DetailCommentList.Kuchikomi onto the child
 * views of R.layout.view_detail_review. setParam stores the review in mKuchikomi and then calls
 * one private setter per field; each setter either fills its view or hides it when the value is
 * null, empty or "00". Numeric code strings are turned into display labels by the get…String
 * lookup methods, and lists are joined with "、". The @ViewById fields are only assigned once the
 * layout is inflated, so setParam must not run before that. The two click handlers read the same
 * stored review: one expands the comment and the other posts a PictureClickEvent on the shared
 * bus.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.PictureClickEvent;
import net.brisavik.android.kankou.rest.DetailCommentList;
import net.brisavik.android.kankou.util.DateUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 口コミ部分カスタムビュー
 */
@EViewGroup(R.layout.view_detail_review)
public class SpotEventGourmetDetailReviewView extends LinearLayout {


    /**
     * コメントのmax line プロパティ定義用
     */
    private final static int MAX_LINE = 100;

    /**
     * コメントのinit max line
     */
    private final static int INIT_MAX_LINE = 3;

    @ViewById(R.id.view_detail_review_title_text)
    TextView mTitleText;

    @ViewById(R.id.view_detail_review_rating_text)
    TextView mRatingText;

    @ViewById(R.id.view_detail_review_rating_view)
    SpotEventDetailReviewRatingView mRatingView;

    @ViewById(R.id.view_detail_review_companion_text)
    TextView mCompanionText;

    @ViewById(R.id.view_detail_review_publish_date_text)
    TextView mPublishDateText;

    @ViewById(R.id.view_detail_review_picture_image)
    ImageView mPictureImage;

    @ViewById(R.id.view_detail_review_gourmet_score_text)
    TextView mGourmetScoreText;

    @ViewById(R.id.view_detail_review_gourmet_budget_text)
    TextView mGourmetBudgetText;

    @ViewById(R.id.view_detail_review_gourmet_comment_text)
    TextView mCommentText;

    @ViewById(R.id.view_detail_review_gourmet_more_layout)
    LinearLayout mMoreLayout;

    @ViewById(R.id.view_detail_review_congestion_text)
    TextView mCongestionText;

    @ViewById(R.id.view_detail_review_hours_text)
    TextView mHoursText;

    @ViewById(R.id.view_detail_review_family_text)
    TextView mFamilyText;

    @ViewById(R.id.view_detail_review_age_child_text)
    TextView mChideText;

    @ViewById(R.id.view_detail_review_number_people_text)
    TextView mNumberPeopleText;

    @ViewById(R.id.view_detail_review_post_date_text)
    TextView mPostDateText;

    @ViewById(R.id.view_detail_review_user_text)
    TextView mUserText;

    /**
     * Review last passed to setParam; the picture click reads it later, and it is null until
     * setParam has been called.
     */
    private DetailCommentList.Kuchikomi mKuchikomi;

    public SpotEventGourmetDetailReviewView(final Context context) {
        super(context);
    }

    public SpotEventGourmetDetailReviewView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.view_detail_review_gourmet_more_layout)
    void moreClick(View view) {
        mCommentText.setMaxLines(MAX_LINE);
        mMoreLayout.setVisibility(View.GONE);
    }

    @Click(R.id.view_detail_review_picture_image)
    void pictureClick(View view) {
        if (mKuchikomi == null) {
            return;
        }

        if (mKuchikomi.picture == null || mKuchikomi.picture.isEmpty()) {
            return;
        }

        String imageUrl = mKuchikomi.picture.get(0).pictUrl;
        String menuName = createName();
        String text = mKuchikomi.picture.get(0).caption;
        BusHolder.get().post(new PictureClickEvent(imageUrl, menuName, text));
    }

    /**
     * Builds the label sent with a picture click: nickname plus a space, then a sex label, then
     * the age with "代". For example, sex "F", age "30" and no nickname give "女性／30代". It returns
     * null when there is no user and an empty string when every part is empty.
     */
    private String createName() {
        if (mKuchikomi.user == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(mKuchikomi.user.nickname)) {
            builder.append(mKuchikomi.user.nickname);
            builder.append(" ");
        }

        // Records whether a sex label was added, so that the "／" separator only goes between sex
        // and age.
        boolean is_sex = false;
        if (!TextUtils.isEmpty(mKuchikomi.user.sex)) {
            if ("M".equals(mKuchikomi.user.sex)) {
                builder.append("男性");
                is_sex = true;
            } else if ("F".equals(mKuchikomi.user.sex)) {
                builder.append("女性");
                is_sex = true;
            }
        }

        if (!TextUtils.isEmpty(mKuchikomi.user.age)) {
            if (is_sex) {
                builder.append("／");
            }
            builder.append(String.format("%s代", mKuchikomi.user.age));
        }

        return builder.toString();
    }


    /**
     * カスタムビューにデータセット
     *
     */
    public void setParam(DetailCommentList.Kuchikomi param) {
        mKuchikomi = param;

        setTitle(param.title);
        setRating(param.rating);
        setCompanion(param.companion);
        setTravelDate(param.travelYear, param.travelMonth, param.travelDate);
        setPicture(param.picture);
        setGourmetScore(param.ratingDetail);
        setGourmetBudget(param.priceRange);
        setComment(param.comment);
        setCongestion(param.congestion);
        setHours(param.sojournTime);
        setFamilyMembers(param.familyMembers);
        setAgeOfChild(param.ageOfChild);
        setNumberOfPeople(param.numbeOfPeople);
        setPostDateText(param.postedDate);
        setUser(param.user);
    }

    /**
     * タイトルをセット
     */
    private void setTitle(final String pTitle) {
        mTitleText.setText(pTitle);
    }

    /**
     * 評価をセット
     */
    private void setRating(final float pRating) {

        // Formats the rating with one decimal, for example 4 becomes "4.0", and passes the raw
        // value to the star view.
        mRatingText.setText(String.format("%.1f", pRating));
        mRatingView.setRating(pRating);
    }

    /**
     * 同行者をセット
     */
    private void setCompanion(final String pCompanion) {

        // A null or empty code hides the row. An unrecognised code still shows the row, with the
        // empty label from getCompanionString.
        if (TextUtils.isEmpty(pCompanion)) {
            mCompanionText.setVisibility(GONE);
            return;

        }

        mCompanionText.setText(getCompanionString(pCompanion));
    }

    /**
     * 日付をセット
     */
    private void setTravelDate(final int year, final int month, final int day) {

        // Zero in all three parts hides the row. Otherwise only the positive parts are joined, so
        // month 8 with year and day 0 gives "8月".
        if (year == 0 && month == 0 && day == 0) {
            mPublishDateText.setVisibility(GONE);
        }else {
            StringBuffer buffer = new StringBuffer();
            if (year > 0) {
                buffer.append(String.format("%d年", year));
            }
            if (month > 0) {
                buffer.append(String.format("%d月", month));
            }
            if (day > 0) {
                buffer.append(String.format("%d日", day));
            }
            mPublishDateText.setText(buffer.toString());
        }
    }

    /**
     * イメージ画像をセット
     */
    private void setPicture(final List<DetailCommentList.Kuchikomi.Picture> pPicture) {

        // Only the first picture is shown. Without a list, an element or a URL, the image view is
        // hidden; otherwise Picasso loads it asynchronously.
        if (pPicture == null || pPicture.size() == 0) {
            mPictureImage.setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(pPicture.get(0).pictUrl)) {
                mPictureImage.setVisibility(GONE);
            } else {
                Picasso.with(getContext()).load(pPicture.get(0).pictUrl).into(mPictureImage);
            }
        }

    }

    /**
     * グルメ評価をセット
     */
    private void setGourmetScore(final DetailCommentList.Kuchikomi.RatingDetail pRatingDetail) {

        // Hidden only when every one of the five scores is empty. Otherwise all five labels are
        // printed, and a null score appears as an empty value after its label.
        if (isEmptyRatingDetail(pRatingDetail)) {
            mGourmetScoreText.setVisibility(GONE);
        } else {
            String gourmetInfo = String.format("ご当地感:%s｜味:%s｜価格:%s｜サービス:%s｜雰囲気:%s",
                    pRatingDetail.gourmetPlace == null ? "" : pRatingDetail.gourmetPlace,
                    pRatingDetail.gourmetTaste == null ? "" : pRatingDetail.gourmetTaste,
                    pRatingDetail.gourmetPrice == null ? "" : pRatingDetail.gourmetPrice,
                    pRatingDetail.gourmetService == null ? "" : pRatingDetail.gourmetService,
                    pRatingDetail.gourmetAtmosphere == null ? "" : pRatingDetail.gourmetAtmosphere);
            mGourmetScoreText.setText(gourmetInfo);
        }

    }

    /**
     * Returns true for a null detail or when all five score strings are null or empty; a single
     * non-empty score is enough to show the row.
     */
    private boolean isEmptyRatingDetail(final DetailCommentList.Kuchikomi.RatingDetail pRatingDetail) {

        if (pRatingDetail == null) {
            return true;
        }

        return (TextUtils.isEmpty(pRatingDetail.gourmetPlace) &&
                TextUtils.isEmpty(pRatingDetail.gourmetTaste) &&
                TextUtils.isEmpty(pRatingDetail.gourmetPrice) &&
                TextUtils.isEmpty(pRatingDetail.gourmetService) &&
                TextUtils.isEmpty(pRatingDetail.gourmetAtmosphere));
    }


    /**
     * グルメ予算をセット
     */
    private void setGourmetBudget(final DetailCommentList.Kuchikomi.PriceRange pPriceRange) {

        if (pPriceRange == null) {
            mGourmetBudgetText.setVisibility(GONE);
            return;

        }

        // Only the presence of a price range is checked; none of its contents is read here.
        mGourmetBudgetText.setText("グルメ予算");
    }

    /**
     * コメントをセット
     */
    private void setComment(final String pComment) {

        mCommentText.setText(pComment);
        // The line count is only known after layout, so the check runs in a global layout listener
        // rather than straight after setText.
        mCommentText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // With more than INIT_MAX_LINE lines the text is cut to 3 lines with an
                        // ending ellipsis and the "more" row is shown. For example, a 5-line
                        // comment shows 3 lines plus "more", while a 2-line comment hides the row.
                        if (mCommentText.getLineCount() > INIT_MAX_LINE) {
                            mCommentText.setEllipsize(TextUtils.TruncateAt.END);
                            mCommentText.setMaxLines(INIT_MAX_LINE);
                            mMoreLayout.setVisibility(View.VISIBLE);
                        }else {
                            mMoreLayout.setVisibility(View.GONE);
                        }

                        // The listener removes itself after the first pass, so later layouts,
                        // including the one after moreClick, do not cut the comment again.
                        mCommentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * 混雑具合をセット
     */
    private void setCongestion(final String pCongestion) {

        // "00" is treated the same as no value and hides the row.
        if (TextUtils.isEmpty(pCongestion) || pCongestion.equals("00")) {
            mCongestionText.setVisibility(GONE);
        } else {
            mCongestionText.setText(String.format("混雑具合：%s", getCongestionString(pCongestion)));
        }

    }

    /**
     * 滞在時間をセット
     */
    private void setHours(final String pHours) {

        // "00" hides the row, so getSojournTimeString is only ever asked for other codes.
        if (TextUtils.isEmpty(pHours) || pHours.equals("00")) {
            mHoursText.setVisibility(GONE);
        } else {
            mHoursText.setText(String.format("滞在時間：%s", getSojournTimeString(pHours)));
        }
    }

    /**
     * 子供の年齢をセット
     */
    private void setAgeOfChild(final List<String> pAgeOfChild) {

        if (pAgeOfChild == null || pAgeOfChild.size() == 0) {
            mChideText.setVisibility(GONE);
        } else {
            // Each label is followed by "、", and the last character is then dropped. For example,
            // ["01","03"] gives "0〜1歳、4〜6歳", and an unknown code adds an empty label with its
            // separator.
            StringBuffer buffer = new StringBuffer();
            for (String itemStr : pAgeOfChild) {
                buffer.append(getAgeOfChildString(itemStr));
                buffer.append("、");
            }
            mChideText.setText(String.format("子供の年齢：%s", buffer.substring(0, buffer.toString().length() - 1)));
        }

    }

    /**
     * 人数種類をセット
     */
    private void setNumberOfPeople(final String pNumberOfPeople) {

        if (TextUtils.isEmpty(pNumberOfPeople) || pNumberOfPeople.equals("00")) {
            mNumberPeopleText.setVisibility(GONE);
        } else {
            mNumberPeopleText.setText(String.format("人数：%s", getNumberPeopleString(pNumberOfPeople)));
        }

    }

    /**
     * 家族をセット
     */
    private void setFamilyMembers(final List<String> pFamilyMembers) {

        if (pFamilyMembers == null || pFamilyMembers.size() == 0) {
            mFamilyText.setVisibility(GONE);
        } else {
            // Joined the same way as the child ages, for example ["01","02"] gives "お子様、親・祖父母".
            StringBuffer buffer = new StringBuffer();
            for (String itemStr : pFamilyMembers) {
                buffer.append(getFamilyMembersString(itemStr));
                buffer.append("、");
            }
            String familyStr = buffer.substring(0, buffer.toString().length() - 1);
            mFamilyText.setText(String.format("家族の内訳：%s", familyStr));
        }
    }

    /**
     * 投稿日をセット
     */
    public void setPostDateText(final String pPostDate) {

        // This is the only setter callable from outside the class. The date string is formatted by
        // DateUtil.getFormatYMD.
        if (TextUtils.isEmpty(pPostDate)) {
            mPostDateText.setVisibility(GONE);
        }

        mPostDateText.setText(String.format("投稿日：%s", DateUtil.getFormatYMD(getContext(), pPostDate)));
    }

    /**
     * ユーザーをセット
     */
    private void setUser(final DetailCommentList.Kuchikomi.User pUser) {

        if (pUser == null) {
            mUserText.setVisibility(GONE);
            return;
        }

        // Line layout: nickname, then " (N件)" with the review count, then a single space, then sex
        // and age joined by "／".
        StringBuilder user = new StringBuilder();
        if (!TextUtils.isEmpty(pUser.nickname)) {
            user.append(String.format("%s", pUser.nickname));
        }

        if (!TextUtils.isEmpty(pUser.kuchikomiCount)) {
            user.append(String.format(" (%s件)", pUser.kuchikomiCount));
        }
        user.append(" ");

        boolean is_sex = false;
        // getSexString returns "" for any code other than "M" or "F", so other codes add neither a
        // label nor a separator.
        if (!TextUtils.isEmpty(getSexString(pUser.sex))) {
            user.append(String.format("%s", getSexString(pUser.sex)));
            is_sex = true;
        }

        if (!TextUtils.isEmpty(pUser.age)) {
            if (is_sex) {
                user.append("／");
            }
            user.append(String.format("%s代", pUser.age));
        }

        mUserText.setText(user.toString());
    }


    /**
     * 同行者の意味文字列を取得
     */
    private String getCompanionString(final String code) {

        // Maps companion codes 10, 20, 30, 40 and 90 to labels. Any other code gives "", and a
        // null code would throw, so callers check for empty values first.
        if (code.equals("10")) {
            return "カップル・夫婦";
        } else if (code.equals("20")) {
            return "家族";
        } else if (code.equals("30")) {
            return "友達同士";
        } else if (code.equals("40")) {
            return "一人";
        } else if (code.equals("90")) {
            return "その他";
        } else {
            return "";
        }

    }

    /**
     * 混雑具合の意味文字列を取得
     */
    private String getCongestionString(final String code) {

        // Codes 10 to 50 run in steps of ten. Any other code gives an empty label after the
        // "混雑具合：" prefix.
        if (code.equals("10")) {
            return "空いていた";
        } else if (code.equals("20")) {
            return "やや空いていた";
        } else if (code.equals("30")) {
            return "普通";
        } else if (code.equals("40")) {
            return "やや混んでいた";
        } else if (code.equals("50")) {
            return "非常に混んでいた";
        } else {
            return "";
        }

    }

    /**
     * 滞在時間の意味文字列を取得
     */
    private String getSojournTimeString(final String code) {

        if (code.equals("00")) {
            return "未設定";
        } else if (code.equals("10")) {
            return "1時間未満";
        } else if (code.equals("20")) {
            return "1〜2時間";
        } else if (code.equals("30")) {
            return "2〜3時間";
        } else if (code.equals("40")) {
            return "3時間以上";
        } else {
            return "";
        }

    }

    /**
     * 家族の意味文字列を取得
     */
    private String getFamilyMembersString(final String code) {

        // Family codes are two-digit strings from "01" to "04". Unknown codes give "", which still
        // takes a slot when the list is joined.
        if (code.equals("01")) {
            return "お子様";
        } else if (code.equals("02")) {
            return "親・祖父母";
        } else if (code.equals("03")) {
            return "配偶者";
        } else if (code.equals("04")) {
            return "その他";
        } else {
            return "";
        }

    }

    /**
     * 子供の年齢の意味文字列を取得
     */
    private String getAgeOfChildString(final String code) {

        // Child age codes run from "01" to "05", each covering an age band.
        if (code.equals("01")) {
            return "0〜1歳";
        } else if (code.equals("02")) {
            return "2〜3歳";
        } else if (code.equals("03")) {
            return "4〜6歳";
        } else if (code.equals("04")) {
            return "7〜12歳";
        } else if (code.equals("05")) {
            return "13歳以上";
        } else {
            return "";
        }

    }

    /**
     * 人数の意味文字列を取得
     */
    private String getNumberPeopleString(final String code) {

        // Group size codes use the same two-digit scheme as the other lookups; setNumberOfPeople
        // never passes "00" here.
        if (code.equals("00")) {
            return "未設定";
        } else if (code.equals("10")) {
            return "2人";
        } else if (code.equals("20")) {
            return "3人〜5人";
        } else if (code.equals("30")) {
            return "6人〜9人";
        } else if (code.equals("40")) {
            return "10人以上";
        } else {
            return "";
        }

    }

    /**
     * Compares with the literal first, so a null code gives "" instead of throwing.
     */
    private String getSexString(final String press) {

        if ("M".equals(press)) {
            return "男性";
        } else if ("F".equals(press)) {
            return "女性";
        } else {
            return "";
        }
    }


}
