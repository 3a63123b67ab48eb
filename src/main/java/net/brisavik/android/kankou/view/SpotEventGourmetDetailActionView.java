/*
 * Action bar of the spot, event and gourmet detail screen with telephone, favorite and review
 * buttons; each tap posts its own event on the bus from BusHolder.get(). setParam picks the phone
 * number and seeds the bookmark state, and changeBookmark later keeps the favorite icons and
 * mBookmark in step. The favorite event carries mBookmark as it stands at tap time. setParam
 * touches the bound views, so it is called after inflation.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.FavoriteButtonClickEvent;
import net.brisavik.android.kankou.listener.PostRevewButtonClickEvent;
import net.brisavik.android.kankou.listener.TellButtonClickEvent;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_actions)
public class SpotEventGourmetDetailActionView extends LinearLayout {

    /**
     * 電話のレイアウト
     */
    @ViewById(R.id.detail_action_tel_layout)
    LinearLayout mTelLayout;

    /**
     * 電話のアイコン
     */
    @ViewById(R.id.detail_action_tel_image)
    ImageView mTelImage;

    /**
     * 電話番号
     */
    String mTell;

    /**
     * お気に入りのレイアウト
     */
    @ViewById(R.id.detail_action_favorite_layout)
    LinearLayout mFavoriteLayout;

    /**
     * お気に入りのアイコン(グレイ)
     */
    @ViewById(R.id.detail_action_favorite_image)
    ImageView mFavoriteImage;

    /**
     * お気に入りのアイコン(緑)
     */
    @ViewById(R.id.detail_action_favorite_on_image)
    ImageView mFavoriteOnImage;

    /**
     * お気に入りの状態
     */
    private boolean mBookmark;


    /**
     * 口コミのレイアウト
     */
    @ViewById(R.id.detail_action_review_layout)
    LinearLayout mReviewLayout;

    @Click(R.id.detail_action_tel_layout)
    void telButtonClicked(View view){
        // Carries mTell, which stays null until setParam finds a number; when none is found,
        // initTelLayout disables this layout.
        BusHolder.get().post(new TellButtonClickEvent(mTell));
    }

    @Click(R.id.detail_action_favorite_layout)
    void favoriteLayoutClicked(View view){
        // Posts the current state as is; this view changes its icons only when changeBookmark is
        // called.
        BusHolder.get().post(new FavoriteButtonClickEvent(mBookmark));
    }

    @Click(R.id.detail_action_review_layout)
    void telReviewClicked(View view){
        BusHolder.get().post(new PostRevewButtonClickEvent());
    }

    public SpotEventGourmetDetailActionView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null detail returns before anything is set, leaving the telephone layout, icons and
     * mBookmark untouched.
     */
    public void setParam(final SpotDetail detail, boolean bookmark) {
        if (null == detail)
            return;

        initTelLayout(detail);
        initFavoriteLayout(bookmark);
    }


    private void initTelLayout(SpotDetail detail) {

        // sptTelNo.telNo is preferred, then inquiryTelNo; e.g. an empty telNo with inquiryTelNo
        // set uses inquiryTelNo.
        if ( isNotEmptySptTelNo(detail.sptTelNo)) {
            mTell = detail.sptTelNo.telNo;
            return;
        }

        if (!TextUtils.isEmpty(detail.inquiryTelNo)) {
            mTell = detail.inquiryTelNo;
            return;
        }

        // With no usable number the layout is disabled and given the disabled background and icon,
        // and mTell keeps its previous value.
        mTelLayout.setEnabled(false);
        mTelLayout.setBackground(getResources().getDrawable(R.drawable.bt_bg_left_disable));
        mTelImage.setImageResource(R.drawable.bt_tel_disable);
    }


    /**
     * True only when the nested object exists and its telNo is neither null nor empty.
     */
    private boolean isNotEmptySptTelNo(SpotDetail.SptTelNo sptTelNo) {
        if (sptTelNo == null) {
            return false;
        }
        return !TextUtils.isEmpty(sptTelNo.telNo);
    }

    /**
     * お気に入りのレイアウトのセッティング
     * @param bookmark お気に入りのステータス
     */
    private void initFavoriteLayout(boolean bookmark) {

        // Stored first so the next favorite tap posts this value.
        mBookmark = bookmark;

        if (bookmark) {
            mFavoriteImage.setVisibility(GONE);
            mFavoriteOnImage.setVisibility(VISIBLE);
        }

    }

    /**
     * お気に入りの状態が変更されたら画像を変更する
     * @param bookmark お気に入りの状態
     */
    public void changeBookmark(boolean bookmark) {

        // Each branch sets both icons, so exactly one of the gray and green icons is visible
        // afterwards.
        if(bookmark) {
            mFavoriteImage.setVisibility(GONE);
            mFavoriteOnImage.setVisibility(VISIBLE);
        } else {
            mFavoriteImage.setVisibility(VISIBLE);
            mFavoriteOnImage.setVisibility(GONE);
        }

        // Updated after the icons so the next tap on the favorite layout posts the new state.
        mBookmark = bookmark;
    }

}
