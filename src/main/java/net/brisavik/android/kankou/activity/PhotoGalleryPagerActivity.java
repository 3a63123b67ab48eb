package net.brisavik.android.kankou.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.fragment.PhotoGalleryPagerFragment;
import net.brisavik.android.kankou.fragment.PhotoGalleryPagerFragment_;
import net.brisavik.android.kankou.listener.PhotoImageClickEvent;
import net.brisavik.android.kankou.rest.SpotEventPictureList;

/**
 * The spot's pictures, one per page, from the extra {@link #KEY_PIC_LIST}. Tapping a picture shows
 * or hides the toolbar and the footer together.
 */
public class PhotoGalleryPagerActivity extends AppCompatActivity {

    public static final String KEY_PIC_LIST = "pic_list";

    private static final String FRAGMENT_TAG = "photo_gallery_pager";

    private PhotoGalleryPagerFragment mFragment;

    private boolean mStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        mFragment = (PhotoGalleryPagerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (mFragment == null) {
            mFragment = PhotoGalleryPagerFragment_.builder().build();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mFragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's views exist from here on.
        if (!mStarted) {
            mStarted = true;
            mFragment.startPhotoGallery((SpotEventPictureList) getIntent().getSerializableExtra(KEY_PIC_LIST));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusHolder.get().register(this);
    }

    @Override
    protected void onPause() {
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onPhotoImageClick(PhotoImageClickEvent event) {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
        mFragment.changeVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
