/*
 * Shows one photo's detail screen: it reads a picture URL, name and caption from the launching
 * intent and hands them to the fragment found in the layout. A tap relayed by that fragment
 * toggles the action bar and the fragment's footer together. The activity is registered on the
 * shared bus only between onResume and onPause. When the URL is missing or empty, it shows an
 * error toast and stops setup, so the fragment gets no data and no click listener.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.fragment.PhotoGalleryReviewFragment;
import net.brisavik.android.kankou.fragment.PhotoGalleryReviewFragment_;

public class PhotoGalleryReviewActivity extends AppCompatActivity {
    /**
     * Extra keys callers must use when building the intent; only the URL is checked, and name and
     * caption may be null.
     */
    public static final String KEY_PIC_URL = "url";
    public static final String KEY_PIC_NAME = "name";
    public static final String KEY_PIC_CAPTION = "caption";

    PhotoGalleryReviewFragment mPhotoGalleryReviewFragment;

    private String mPictureUrl;
    private String mName;
    private String mCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_gallery_review);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_photo_gallery_review_toolbar);

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.activity_r_photo_detail));

        Intent intent = getIntent();
        mPictureUrl = intent.getStringExtra(KEY_PIC_URL);
        mName = intent.getStringExtra(KEY_PIC_NAME);
        mCaption = intent.getStringExtra(KEY_PIC_CAPTION);
        // The early return leaves mPhotoGalleryReviewFragment null; the bus registration in
        // onResume and onPause does not touch it.
        if (TextUtils.isEmpty(mPictureUrl)) {
            Toast.makeText(getApplicationContext(), "エラーが発生しました。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The fragment is looked up by id after setContentView and cast to the generated
        // PhotoGalleryReviewFragment_ type.
        mPhotoGalleryReviewFragment = (PhotoGalleryReviewFragment_) getSupportFragmentManager()
                .findFragmentById(R.id.actvity_photo_gallery_review_fragment);
        mPhotoGalleryReviewFragment.update(mPictureUrl, mName, mCaption);


        // The action bar's current showing state decides between hide and show, while the
        // fragment's footer is toggled on every tap.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSupportActionBar().isShowing()) {
                    getSupportActionBar().hide();
                } else {
                    getSupportActionBar().show();
                }
                mPhotoGalleryReviewFragment.changeFooterVisibility();
            }
        };
        mPhotoGalleryReviewFragment.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusHolder.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusHolder.get().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both home ids close the screen, and the method returns true for every item, so no menu
        // selection reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                finish();
        }

        return true;
    }
}
