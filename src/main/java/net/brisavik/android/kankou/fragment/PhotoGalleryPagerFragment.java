/*
 * Shows a list of pictures in a ViewPager, with a footer of poster info, caption and a position
 * counter that follows the pager. startPhotoGallery must run after the views are bound, because it
 * installs a page listener and then the adapter on mViewPager. Each scroll callback reads the
 * picture at the reported position and rewrites the three footer texts, hiding the footer when all
 * three end up gone. changeVisibility toggles the footer from outside, but leaves it alone when it
 * has nothing to show.
 */
package net.brisavik.android.kankou.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.adapter.PhotoGalleryPagerAdapter;
import net.brisavik.android.kankou.rest.SpotEventPictureList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_photo_gallery_pager)
public class PhotoGalleryPagerFragment extends Fragment {

    @ViewById(R.id.fragment_photo_gallery_viewpager)
    ViewPager mViewPager;

    @ViewById(R.id.fragment_photo_gallery_footer_layout)
    LinearLayout mFooterLayout;

    @ViewById(R.id.fragment_photo_gallery_info_text)
    TextView mNameText;

    @ViewById(R.id.fragment_photo_gallery_caption_text)
    TextView mCaptionText;

    @ViewById(R.id.fragment_photo_gallery_count_text)
    TextView mCountText;

    SpotEventPictureList mSpotEventPictureList;
    /**
     * Picture whose details the footer last showed; it is reassigned on every scroll callback.
     */
    SpotEventPictureList.Picture mShowPicture;

    public View.OnClickListener reviewPhotoClickListener;

    /**
     * Keeps the list for the listener and the adapter; its pictuers field must be non-null with an
     * entry for every page the adapter creates, since the listener indexes it by pager position.
     */
    public void startPhotoGallery(SpotEventPictureList spotEventPictureList) {
        mSpotEventPictureList = spotEventPictureList;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag and again as the pager settles,
                // with position being the leftmost visible page, so the footer changes as soon as
                // a page starts to move.
                mShowPicture = mSpotEventPictureList.pictuers.get(position);
                setNameText(mShowPicture);
                setCaptionText(mShowPicture.caption);
                setCountText(position);
                // This path only hides the footer; it becomes visible again only through
                // changeVisibility.
                if (isAllTextViewGone()) {
                    mFooterLayout.setVisibility(View.GONE);
                }
            }

            // Builds the nickname, a space, a sex label for M or F (nothing for any other value),
            // then the age with a suffix; for example nickname N, sex F and age 30 give "N
            // 女性/30代".
            private void setNameText(SpotEventPictureList.Picture picture) {
                StringBuilder stringBuilder = new StringBuilder();
                // Poster info is only shown for review pictures
                if ("4".equals(picture.pictType) && picture.user != null && picture.user.nickname != null) {
                    mNameText.setVisibility(View.VISIBLE);
                    stringBuilder.append(picture.user.nickname);
                    stringBuilder.append(" ");
                    if ("M".equals(picture.user.sex)) {
                        stringBuilder.append("男性/");
                    } else if ("F".equals(picture.user.sex)) {
                        stringBuilder.append("女性/");
                    }
                    stringBuilder.append(picture.user.age).append("代");
                    mNameText.setText(stringBuilder.toString());
                } else {
                    mNameText.setVisibility(View.GONE);
                }
            }

            private void setCaptionText(String caption) {
                if (TextUtils.isEmpty(caption)) {
                    mCaptionText.setVisibility(View.GONE);
                } else {
                    mCaptionText.setVisibility(View.VISIBLE);
                    mCaptionText.setText(caption);
                }
            }

            private void setCountText(int position) {
                // With at most one picture the counter is hidden, yet its text is still set below;
                // with five pictures and position 2 it reads 3/5.
                if (mSpotEventPictureList.pictuers.size() <= 1) {
                    mCountText.setVisibility(View.GONE);
                }
                mCountText.setText((position + 1) + "/" + mSpotEventPictureList.pictuers.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        // The adapter receives the application context, not the activity.
        mViewPager.setAdapter(new PhotoGalleryPagerAdapter(getActivity().getApplicationContext(), mSpotEventPictureList));
    }

    /**
     * Toggles the footer between VISIBLE and GONE; when all three texts are gone it returns first,
     * so an empty footer is never shown.
     */
    public void changeVisibility() {
        if (isAllTextViewGone()) {
            return;
        }
        if (mFooterLayout.getVisibility() == View.VISIBLE) {
            mFooterLayout.setVisibility(View.GONE);
        } else {
            mFooterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when name, caption and count are all GONE; a view that is INVISIBLE counts as
     * shown.
     */
    private boolean isAllTextViewGone() {
        return (mNameText.getVisibility() == View.GONE) && (mCaptionText.getVisibility() == View.GONE) && (mCountText.getVisibility() == View.GONE);
    }
}
