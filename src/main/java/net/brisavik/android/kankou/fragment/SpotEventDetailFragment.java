/*
 * Shows the detail screen for one place record, which may be a sightseeing spot, an event or a
 * hotel, and turns the host activity's data and callbacks into visible panels and button actions.
 * The kind comes from a layout attribute read in onInflate, before onCreateView looks up the views
 * and wires the click listeners. Later the host calls update() with a SpotEventDetail. It hides
 * every optional panel and then shows only those the record has data for, plus up to three stored
 * reviews. Most taps go back to the activity through SpotEventDetailInterface. Route search first
 * asks for the location permission group, then opens a transport-choice dialog.
 */
package net.brisavik.android.kankou.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velravik.rs1.androidlib.location.LocationUtils;
import jp.co.velravik.rs1.androidlib.view.WebImageView;
import jp.co.solnevan.smdkibanlib.UuidManager;

import net.brisavik.android.ad.view.ClickAdView;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.EventReviewListActivity_;
import net.brisavik.android.kankou.activity.HotelDetailActivity;
import net.brisavik.android.kankou.activity.SpotEventListActivity_;
import net.brisavik.android.kankou.activity.SpotReviewListActivity_;
import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.model.SpotEventDetail;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.PermissionUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import calvizo.core.view.EllipsizingTextView;

/**
 * Most behaviour depends on mKind, which is read once at inflation. Nearly every listener re-reads
 * getActivity() at click time and only acts when the host implements SpotEventDetailInterface.
 */
public class SpotEventDetailFragment extends Fragment {
    /**
     * Indices passed to SpotEventDetailInterface.getTextLabel so the host supplies the title text
     * for each panel heading set in initSetText.
     */
    private final static int LABEL_CATEGORY_TITLE = 0;
    private final static int LABEL_PERIOD_TITLE = 1;
    private final static int LABEL_PRICE_TITLE = 2;
    private final static int LABEL_INFO_TITLE = 3;
    private final static int LABEL_CONTACT_TITLE = 4;

    /**
     * Indices passed to getDisclaimerPanelLabel. The three resulting strings are joined in this
     * order, with the web-link markup placed between the link part and the last part.
     */
    private final static int LABEL_DISCLAIMER_PANEL_HEADER = 0;
    private final static int LABEL_DISCLAIMER_PANEL_LINK = 1;
    private final static int LABEL_DISCLAIMER_PANEL_TALE = 2;

    /**
     * Values accepted for the layout's kind attribute. They are compared ignoring case, so "spot"
     * and "SPOT" both select KIND_SPOT.
     */
    private final static String ATTR_KIND_SPOT = "Spot";
    private final static String ATTR_KIND_EVENT = "Event";
    private final static String ATTR_KIND_HOTEL = "Hotel";
    /**
     * Internal kind codes stored in mKind. KIND_SPOT is 0, which is also the int field's default
     * when onInflate never runs or no attribute value matches.
     */
    private final static int KIND_SPOT = 0;
    private final static int KIND_EVENT = 1;
    private final static int KIND_HOTEL = 2;

    /**
     * Number of caption lines shown before the "more" control expands the summary to
     * Integer.MAX_VALUE lines.
     */
    private final static int MAX_CAPTION_LINES = 2;

    /**
     * Request code passed when asking for location permissions. onRequestPermissionsResult only
     * reacts to results carrying this same code.
     */
    private int REQUEST_PERMISSION = 255;

    /**
     * Fragment-manager tag used when showing ErrorDialogFragment because no last known location
     * was available for route search.
     */
    private static final String DIALOG_TAG_ERROR_UNKOWN_LOCATION = "dialog_error_unkown_location";

    /**
     * Application context kept from onAttach. It is used for colours, resources and the package
     * name, so those lookups do not hold on to the activity.
     */
    private Context mAppContext;

    private ViewSwitcher mLoadingSwitcher;
    private WebImageView mPictureImageView;
    private View mMorePictureView;
    private View mIconRepoAddSpotFav;
    private View mReviewButton;
    private TextView mZipcodeTextView;
    private TextView mAddressTextView;
    private View mCategoryPanelView;
    private TextView mCategoryTextView;
    private View mPeriodPanelView;
    private TextView mPeriodTextView;
    private View mPricePanelView;
    private TextView mPriceTextView;
    private View mAccessPanelView;
    private TextView mAccessTextView;
    private View mInfoPanelView;
    private TextView mInfoTextView;
    private View mContactPanelView;
    private TextView mContactTextView;
    private View mHpPanelView;
    private TextView mHpTextView;
    private View mLastUpdatePanelView;
    private TextView mLastUpdateTextView;
    private View mAddressPanelView;
    private View mMapPanelView;
    private EllipsizingTextView mCaptionTextView;
    private View mRouteSearchButtonView;
    private LinearLayout mFacilityPanelLayout;
    private View mCalendarRegistryButtonView;
    private Button mHotelSearchButton;
    private Button mSightseeingSearchButton;
    private Button mHotelDetailBrowserButton;
    private ClickAdView mClickAdView;
    private TextView mCautionsTextView;
    private View mRatingEmptyView;
    private View mLaunchAppRectView;
    /**
     * Enabled look of the map panel, captured in initViewsFindViewById before update() can replace
     * it with the disabled look. update() restores these values when coordinates are present.
     */
    private Drawable mMapPanelBackground;
    private Drawable mMapPanelIcon;
    private ColorStateList mMapPanelTextColors;

    /**
     * Phone number pulled from the contact text in update(). The phone icon only calls the host
     * when this is non-empty.
     */
    private String mNumber;

    // 種別（KIND_SPOT / KIND_EVENT / KIND_HOTEL）
    private int mKind;

    /**
     * Record currently displayed. It is null until update() runs, and listeners read its
     * coordinates, name and hotel URL at click time.
     */
    private SpotEventDetail mSpotEventDetail;

    /**
     * Callbacks and data the host activity provides. Most listeners here only act when
     * getActivity() implements this, while initSetText casts to it without checking.
     */
    public static interface SpotEventDetailInterface {
        /**
         * When true, update() leaves the bookmark icon as it is, and for spots it hides the review
         * and search buttons.
         */
        public boolean getIsModeCassetteAdd();

        /**
         * Maps a LABEL_DISCLAIMER_PANEL_* index to a string resource id, which onCreateView
         * resolves with getString.
         */
        public int getDisclaimerPanelLabel(int panel);

        public LinkedHashMap<String, String> getJwsParams();

        public boolean isExists();

        /**
         * Both bookmark callbacks return the bookmark state after the action. The toggle listener
         * uses that result directly as the icon's selected state.
         */
        public boolean onRemoveBookmark();

        public boolean onAddBookmark();

        /**
         * Used by both the map panel and the separate map icon.
         */
        public void onMapButtonClick();

        public void onPhoneButtonClick(String number);

        public void onEventCalendar();

        public void onPhotoGalleryClick();

        public void onPostReview();

        public ReviewsDao getReviewsDao();
        
        /**
         * Returns the heading text for a LABEL_*_TITLE index.
         */
        public String getTextLabel(int label);
        
        public Uri getUriDisclaimerLink();
    }

    /**
     * Only the application context is stored, so no reference to the activity itself is kept in a
     * field.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    /**
     * Reads the custom kind attribute from the XML fragment tag. This must happen before
     * onCreateView, because initViewsFindViewById and the calendar listener both branch on mKind.
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        // The TypedArray is recycled right after the text is copied out, as the styled-attributes
        // API requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpotEventDetailFragment);
        String kind = typedArray.getText(R.styleable.SpotEventDetailFragment_kind).toString();
        typedArray.recycle();

        // A value that matches none of the three names leaves mKind unchanged.
        if (kind.equalsIgnoreCase(ATTR_KIND_SPOT)) {
            mKind = KIND_SPOT;
        } else if (kind.equalsIgnoreCase(ATTR_KIND_EVENT)) {
            mKind = KIND_EVENT;
        } else if (kind.equalsIgnoreCase(ATTR_KIND_HOTEL)) {
            mKind = KIND_HOTEL;
        }
    }

    /**
     * Inflates the layout, caches views, sets the headings and wires every listener, but fills no
     * record data. That waits for update(), and the loading switcher stays on its first child
     * until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views must be looked up before initSetText and the listeners below, which use the cached
        // fields.
        View view = inflater.inflate(R.layout.sightseeing_detail, container, false);
        initViewsFindViewById(view);
        initSetText(view);
        setCaptionOnClickListener(view);

        // The main picture and the "more pictures" control open the host's photo gallery in the
        // same way.
        mPictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SpotEventDetailInterface) {
                    SpotEventDetailInterface detailActivity = (SpotEventDetailInterface) activity;
                    detailActivity.onPhotoGalleryClick();
                }
            }
        });
        mMorePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SpotEventDetailInterface) {
                    SpotEventDetailInterface detailActivity = (SpotEventDetailInterface) activity;
                    detailActivity.onPhotoGalleryClick();
                }
            }
        });

        // Toggles the bookmark. It asks the host whether the record is bookmarked, calls remove or
        // add to match, and shows the returned state as the icon's selection.
        mIconRepoAddSpotFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SpotEventDetailInterface) {
                    SpotEventDetailInterface detailActivity = (SpotEventDetailInterface) activity;
                    boolean isExists = detailActivity.isExists();
                    if (isExists) {
                        isExists = detailActivity.onRemoveBookmark();
                    } else {
                        isExists = detailActivity.onAddBookmark();
                    }
                    mIconRepoAddSpotFav.setSelected(isExists);
                }
            }
        });

        mReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SpotEventDetailInterface) {
                    SpotEventDetailInterface spotEventDetailInterface = (SpotEventDetailInterface) activity;
                    spotEventDetailInterface.onPostReview();
                }
            }
        });
        // A second post-review button with the same action as mReviewButton.
        view.findViewById(R.id.kuchikomi_post_rating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SpotEventDetailInterface) {
                    SpotEventDetailInterface spotEventDetailInterface = (SpotEventDetailInterface) activity;
                    spotEventDetailInterface.onPostReview();
                }
            }
        });

        // The calendar button field is only looked up for events, so this listener is only
        // attached when mKind is KIND_EVENT.
        if (mKind == KIND_EVENT) {
            //カレンダー登録ボタン
            mCalendarRegistryButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SpotEventDetailInterface) {
                        SpotEventDetailInterface spotEventDetailInterface = (SpotEventDetailInterface) activity;
                        spotEventDetailInterface.onEventCalendar();
                    }
                }
            });
        }

        // Both the map panel and the map icon open the host's map. update() makes the panel
        // unclickable and hides the icon when the record has no coordinates.
        mMapPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SpotEventDetailInterface) {
                    SpotEventDetailInterface spotEventDetailInterface = (SpotEventDetailInterface) activity;
                    spotEventDetailInterface.onMapButtonClick();
                }
            }
        });

        view.findViewById(R.id.map_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SpotEventDetailInterface) {
                    SpotEventDetailInterface spotEventDetailInterface = (SpotEventDetailInterface) activity;
                    spotEventDetailInterface.onMapButtonClick();
                }
            }
        });

        // Route search needs location permission. If the permission group is not granted, a
        // request is made and onRequestPermissionsResult resumes the flow; otherwise the transport
        // dialog opens at once.
        mRouteSearchButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permission = PermissionUtil.checkSelfPermissionGroup(getContext(),
                        PermissionUtil.PERMISSION_GROUP_LOCATION);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // パーミッションが許可されていないためリクエストする
                    PermissionUtil.requestPermissionGroup(null,
                            SpotEventDetailFragment.this,
                            PermissionUtil.PERMISSION_GROUP_LOCATION,
                            REQUEST_PERMISSION);
                } else {
                    // パーミッションが許可されているため経路検索を行う
                    startRouteSearch();
                }
            }
        });

        // Only acts when update() found a number in the contact text.
        view.findViewById(R.id.phone_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mNumber)) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SpotEventDetailInterface) {
                        SpotEventDetailInterface spotEventDetailInterface = (SpotEventDetailInterface) activity;
                        spotEventDetailInterface.onPhoneButtonClick(mNumber);
                    }
                }
            }
        });

        // Starts an activity with a custom action string and the record's y as latitude, x as
        // longitude and a range of "10". If nothing handles that action, a dialog offers to open
        // the store page.
        mHotelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    try {
                        Intent intent = new Intent();
                        // mSpotEventDetail must be set by update() before this tap, because its
                        // coordinates are read here.
                        startActivity(intent.setAction("net.brisavik.android.HOTEL_LIST")
                                .putExtra("latitude", mSpotEventDetail.y)
                                .putExtra("longitude", mSpotEventDetail.x)
                                .putExtra("range", "10"));
                    } catch (ActivityNotFoundException e) {
                        // If the store app is missing, the nested ActivityNotFoundException is
                        // caught and the OK tap does nothing.
                        AlertDialogUtils.getThemeDialog(activity)
                                .setMessage("宿の検索には「じゃらん」\nver1.0.2以上が必要です。")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getActivity() != null) {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=net.brisavik.android")));
                                            } catch (ActivityNotFoundException notFoundException) {
                                                //Google Play ストアが無い場合何もしない
                                            }

                                        }
                                    }
                                }).show();
                    }
                }
            }
        });

        // Opens the spot/event list around this record with genre "see". It passes the coordinates
        // as whole-number strings and forwards the host intent's eventdate extra when present.
        mSightseeingSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, SpotEventListActivity_.class);
                    // intValue() drops any fraction, so a Double x of 1234.9 is sent as "1234".
                    intent.putExtra("x", String.valueOf(mSpotEventDetail.x.intValue()));
                    intent.putExtra("y", String.valueOf(mSpotEventDetail.y.intValue()));
                    intent.putExtra("genre", "see");
                    intent.putExtra("title", getString(R.string.sightseeing_title));
                    // The eventdate extra is only copied when the host was started with one, so
                    // the list screen sees the same date filter.
                    String eventDate = activity.getIntent().getStringExtra("eventdate");
                    if (eventDate != null) {
                        intent.putExtra("eventdate", eventDate);
                    }
                    startActivity(intent);
                }
            }
        });

        // Asks for confirmation before opening hotelDetailUrl in a browser. If no activity can
        // view the URL, the tap does nothing.
        mHotelDetailBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FragmentActivity activity = SpotEventDetailFragment.this.getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(activity);
                    builder.setMessage(getResources().getString(R.string.browser_open_check_dialog_message));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mSpotEventDetail.hotelDetailUrl)));
                            } catch (ActivityNotFoundException e) {
                                //標準ブラウザが無い場合は何もしない
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        //免責パネルの設定
        TextView disclaimerPanel = (TextView) view.findViewById(R.id.disclaimer_panel);
        // The disclaimer text is built only when the host implements the interface; otherwise the
        // panel is hidden.
        final FragmentActivity activity = getActivity();
        if (activity instanceof SpotEventDetailInterface) {
            SpotEventDetailInterface detailActivity = (SpotEventDetailInterface) activity;
            SpannableStringBuilder disclaimerPanelSpannableStringBuilder = new SpannableStringBuilder();
            disclaimerPanelSpannableStringBuilder.append(getString(detailActivity.getDisclaimerPanelLabel(LABEL_DISCLAIMER_PANEL_HEADER)));
            // start marks where the link text begins, so the clickable span covers only the second
            // label. For example, a 10-character header and a 4-character link give a span from 10
            // to 14.
            final int start = disclaimerPanelSpannableStringBuilder.length();
            disclaimerPanelSpannableStringBuilder.append(getString(detailActivity.getDisclaimerPanelLabel(LABEL_DISCLAIMER_PANEL_LINK)));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the link, such as the markup and
            // the last label, out of the clickable range.
            disclaimerPanelSpannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof SpotEventDetailInterface) {
                        SpotEventDetailInterface detailActivity = (SpotEventDetailInterface) activity;
                        startActivity(new Intent(Intent.ACTION_VIEW, detailActivity.getUriDisclaimerLink()));
                    }
                }
            }, start, disclaimerPanelSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The web_link_tag string is parsed as HTML. Each img source name is looked up as a
            // drawable resource in this package and given its intrinsic size as bounds, so it
            // draws inline.
            Spanned spanned = Html.fromHtml(getResources().getString(R.string.web_link_tag), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // The identifier is looked up by name at runtime, so the img source in the
                    // markup must match an existing drawable resource name.
                    int id = getResources().getIdentifier(source, "drawable", activity.getPackageName());
                    Drawable drawable = getResources().getDrawable(id);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            }, null);
            // Appending the Spanned keeps its image spans inside the disclaimer text.
            disclaimerPanelSpannableStringBuilder.append(spanned);

            disclaimerPanelSpannableStringBuilder.append(getString(detailActivity.getDisclaimerPanelLabel(LABEL_DISCLAIMER_PANEL_TALE)));

            disclaimerPanel.setText(disclaimerPanelSpannableStringBuilder);
            disclaimerPanel.setLinkTextColor(ContextCompat.getColor(mAppContext, R.color.base_green));
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            disclaimerPanel.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            disclaimerPanel.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Renders a record, or the empty state when spotEventDetail is null. It must run after
     * onCreateView, since getView() and the cached views are used without null checks. It can be
     * called again with a new record, because every optional section is reset first.
     */
    public void update(SpotEventDetail spotEventDetail) {
        mSpotEventDetail = spotEventDetail;
        FragmentActivity activity = getActivity();

        // The bookmark icon is shown only for an interface host that is not in cassette-add mode
        // and is not HotelDetailActivity. Its selected state is then synced with the host.
        if (activity instanceof SpotEventDetailInterface && !((SpotEventDetailInterface) activity).getIsModeCassetteAdd() && !(activity instanceof HotelDetailActivity)) {
            mIconRepoAddSpotFav.setVisibility(View.VISIBLE);
            final SpotEventDetailInterface detailActivity = (SpotEventDetailInterface) activity;
            boolean isExists = detailActivity.isExists();
            mIconRepoAddSpotFav.setSelected(isExists);
        }

        // Every optional panel is hidden and the facility rows are removed first. A later call
        // then cannot show stale sections from an earlier record, and each section below only
        // switches itself back on.
        View view = getView();
        mMorePictureView.setVisibility(View.GONE);
        mCaptionTextView.setVisibility(View.GONE);
        view.findViewById(R.id.more_caption).setVisibility(View.GONE);
        mRatingEmptyView.setVisibility(View.VISIBLE);
        // Hides the three review slots, whose ids are kuchikomi01 to kuchikomi03, looked up by
        // name at runtime.
        for (int i = 1; i <= 3; i++) {
            view.findViewById(getResources().getIdentifier("kuchikomi0" + i, "id", mAppContext.getPackageName())).setVisibility(View.GONE);
        }
        view.findViewById(R.id.kuchikomi_all).setVisibility(View.GONE);
        view.findViewById(R.id.name_panel).setVisibility(View.GONE);
        mAddressPanelView.setVisibility(View.GONE);
        mMapPanelView.setVisibility(View.GONE);
        mRouteSearchButtonView.setVisibility(View.GONE);
        mCategoryPanelView.setVisibility(View.GONE);
        mAccessPanelView.setVisibility(View.GONE);
        mPeriodPanelView.setVisibility(View.GONE);
        mPricePanelView.setVisibility(View.GONE);
        mFacilityPanelLayout.removeAllViews();
        mFacilityPanelLayout.setVisibility(View.GONE);
        mInfoPanelView.setVisibility(View.GONE);
        mContactPanelView.setVisibility(View.GONE);
        mHpPanelView.setVisibility(View.GONE);
        mLastUpdatePanelView.setVisibility(View.GONE);
        mLaunchAppRectView.setVisibility(View.GONE);
        mHotelSearchButton.setVisibility(View.VISIBLE);
        mSightseeingSearchButton.setVisibility(View.VISIBLE);
        mHotelDetailBrowserButton.setVisibility(View.GONE);

        // With a null record everything stays hidden, the loading switcher is not advanced and
        // mSpotEventDetail becomes null.
        if (mSpotEventDetail != null) {
            // Child 1 of the switcher holds the content, so the loading child is replaced once
            // data arrives.
            mLoadingSwitcher.setDisplayedChild(1);

            // 総合評価
            final int ratingCount = mSpotEventDetail.ratingCount;
            // No ratings hides both rating areas. Otherwise the count appears in brackets, for
            // example 12 becomes "（レビュー12件）".
            if (ratingCount <= 0) {
                view.findViewById(R.id.ratingBackPanel).setVisibility(View.GONE);
                view.findViewById(R.id.totalRatingRect).setVisibility(View.GONE);
            } else {
                TextView totalRatingCount = (TextView) view
                        .findViewById(R.id.totalRatingCount);
                totalRatingCount.setText("（レビュー" + ratingCount + "件）");
            }

            // Only the first picture is loaded here; the gallery callback handles the rest.
            if (mSpotEventDetail.pictures != null
                    && mSpotEventDetail.pictures.size() > 0) {
                mPictureImageView.setImageUrl(mSpotEventDetail.pictures.get(0).value);
                mPictureImageView.setEnabled(true);
                mPictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mMorePictureView.setVisibility(View.VISIBLE);
            } else {
                mPictureImageView.setImageUrl(null);
                mPictureImageView.setScaleType(ImageView.ScaleType.CENTER);
                // Without pictures, the gallery control stays visible and enabled as long as there
                // are ratings. It is greyed out and made unclickable only when there are neither
                // pictures nor ratings.
                if (ratingCount <= 0) { // 画像も口コミもない場合
                    mPictureImageView.setEnabled(false);
                    mMorePictureView.setClickable(false);
                    mMorePictureView
                            .setBackgroundResource(R.drawable.bg_button_square_beige_right_disabled);
                    ((ImageView) view.findViewById(R.id.more_picture_icon))
                            .setImageResource(R.drawable.ic_button_photo_gray_disabled);
                    ((TextView) view.findViewById(R.id.more_picture_text)).setTextColor(ContextCompat
                            .getColor(mAppContext, R.color.disable_text));
                }
                mMorePictureView.setVisibility(View.VISIBLE);
            }

            // Setting a new caption clears the ellipsis and resets isExecutionMoreCaption, so the
            // layout listener in setCaptionOnClickListener checks the line count again for this
            // text.
            if (!TextUtils.isEmpty(mSpotEventDetail.summary)) {
                mCaptionTextView.setText(mSpotEventDetail.summary);
                mCaptionTextView.setMaxLines(MAX_CAPTION_LINES);
                mCaptionTextView.setVisibility(View.VISIBLE);
                mCaptionTextView.setEllipsize(null);
                isExecutionMoreCaption = false;
            }

            ((TextView) view.findViewById(R.id.name_panel_title))
                    .setText(mSpotEventDetail.name);
            view.findViewById(R.id.name_panel).setVisibility(View.VISIBLE);

            // アドレス
            if (!TextUtils.isEmpty(mSpotEventDetail.zipcode)
                    || !TextUtils.isEmpty(mSpotEventDetail.address)) {
                // The address panel is shown when either the zip code or the address is present,
                // and each text view is only filled when its own value is non-empty.
                if (!TextUtils.isEmpty(mSpotEventDetail.zipcode)) {
                    mZipcodeTextView.setText("〒" + mSpotEventDetail.zipcode);
                }
                if (!TextUtils.isEmpty(mSpotEventDetail.address)) {
                    mAddressTextView.setText(mSpotEventDetail.address);
                }
                mAddressPanelView.setVisibility(View.VISIBLE);
            }

            // カテゴリ
            updateCategoryText();

            // アクセス
            if (!TextUtils.isEmpty(mSpotEventDetail.access)) {
                mAccessTextView.setText(mSpotEventDetail.access);
                mAccessPanelView.setVisibility(View.VISIBLE);
            }

            // 開催期間
            updatePeriodtext();

            // 料金
            if (!TextUtils.isEmpty(mSpotEventDetail.price)) {
                mPriceTextView.setText(mSpotEventDetail.price);
                mPricePanelView.setVisibility(View.VISIBLE);
            }

            // 施設情報
            if (mKind == KIND_SPOT) {
                updateFacilityText();
            }

            // 補足情報・主催
            updateInfoText();

            // お問い合わせ
            if (!TextUtils.isEmpty(mSpotEventDetail.contact)) {
                mContactTextView.setText(mSpotEventDetail.contact);
                mContactPanelView.setVisibility(View.VISIBLE);
                // Takes the first phone-like run of digits with two hyphens, each part 1 to 4
                // digits long. For example, "TEL 012-345-6789 (9:00)" yields "012-345-6789", and
                // the phone icon is shown only when a match exists.
                mNumber = extractMatchString("(\\d{1,4}?-\\d{1,4}?-\\d{1,4})",
                        mSpotEventDetail.contact);
                if (!TextUtils.isEmpty(mNumber)) {
                    view.findViewById(R.id.phone_icon).setVisibility(View.VISIBLE);
                }
            }

            // HP
            if (!TextUtils.isEmpty(mSpotEventDetail.hp)) {
                mHpTextView.setText(mSpotEventDetail.hp);
                mHpPanelView.setVisibility(View.VISIBLE);
            }

            // Event独自の、最終更新日時
            if (mKind == KIND_EVENT) {
                updateLastUpdateText();
            }

            // The map panel is always shown for a record. The coordinate check below chooses
            // between its enabled and disabled look.
            mMapPanelView.setVisibility(View.VISIBLE);

            // Both x and y are needed. When they are present, route search, the app-launch area
            // and the map icon appear, and the saved enabled look is restored. When either is
            // missing, the panel gets disabled styling and the nearby-sightseeing search is
            // hidden.
            if (mSpotEventDetail.x != null && mSpotEventDetail.y != null) {
                mRouteSearchButtonView.setVisibility(View.VISIBLE);
                mLaunchAppRectView.setVisibility(View.VISIBLE);
                (view.findViewById(R.id.map_icon)).setVisibility(View.VISIBLE);
                mMapPanelView.setClickable(true);
                ViewCompat.setBackground(mMapPanelView, mMapPanelBackground);
                ((ImageView) view.findViewById(R.id.map_panel_icon)).setImageDrawable(mMapPanelIcon);
                ((TextView) view.findViewById(R.id.map_panel_text)).setTextColor(mMapPanelTextColors);
            } else {
                // The sightseeing search reads x and y as integers, so it is hidden when either is
                // missing.
                mSightseeingSearchButton.setVisibility(View.GONE);
                mMapPanelView.setClickable(false);
                mMapPanelView
                        .setBackgroundResource(R.drawable.bg_button_square_beige_left_disabled);
                ((ImageView) view.findViewById(R.id.map_panel_icon))
                        .setImageResource(R.drawable.ic_button_map_gray_disabled);
                ((TextView) view.findViewById(R.id.map_panel_text)).setTextColor(ContextCompat
                        .getColor(mAppContext, R.color.disable_text));
                (view.findViewById(R.id.map_icon)).setVisibility(View.GONE);
            }

            // The rating is shown with one decimal, so 3.75 is shown as "3.8" by DecimalFormat's
            // default half-even rounding, and the bar gets the raw float.
            if (mSpotEventDetail.rating != null) {
                final DecimalFormat df = new DecimalFormat("0.0");
                final float rating = mSpotEventDetail.rating;
                final String ratingStr = df.format(rating);
                ((TextView) view.findViewById(R.id.totalRating)).setText(ratingStr);
                ((RatingBar) view.findViewById(R.id.totalRatingBar)).setRating(rating);
            }

            // Kind-specific buttons and the review list are only configured while the fragment is
            // attached.
            if (activity != null) {
                LinearLayout ratingLayout = (LinearLayout) view
                        .findViewById(R.id.ratingLayout);

                // Hotels hide the map, gallery, review and both search controls. They offer the
                // browser button only when a hotel URL exists and show the hotel cautions text.
                if (mKind == KIND_HOTEL) {
                    // 地図/ギャラリーボタンを無効
                    view.findViewById(R.id.mapAndGalleryButtonLinear).setVisibility(View.GONE);
                    // おすすめ口コミを非表示
                    ratingLayout.setVisibility(View.GONE);
                    // 自分のレビューを投稿ボタンを無効
                    mReviewButton.setVisibility(View.GONE);
                    // 周辺の宿を検索ボタンを無効
                    mHotelSearchButton.setVisibility(View.GONE);
                    // 周辺の観光スポット検索ボタンを無効
                    mSightseeingSearchButton.setVisibility(View.GONE);
                    // The browser button was hidden in the reset, so it only shows when this
                    // record has a URL.
                    if (!TextUtils.isEmpty(mSpotEventDetail.hotelDetailUrl)) {
                        mHotelDetailBrowserButton.setVisibility(View.VISIBLE);
                    }
                    mCautionsTextView.setText(getResources().getString(R.string.hotel_cautions_message));
                } else {
                    // Event独自のカレンダー登録ボタン
                    if (mKind == KIND_EVENT) {
                        mCalendarRegistryButtonView.setVisibility(View.VISIBLE);
                    } else {
                        // カセット追加モードでは投稿・検索ボタンを非表示
                        if (activity instanceof SpotEventDetailInterface && ((SpotEventDetailInterface) activity).getIsModeCassetteAdd()) {
                            mReviewButton.setVisibility(View.GONE);
                            mHotelSearchButton.setVisibility(View.GONE);
                            mSightseeingSearchButton.setVisibility(View.GONE);
                        }
                    }

                    // Spots and events list stored reviews from the host's ReviewsDao. The cast
                    // assumes an interface host, as the other paths do.
                    ReviewsDao reviewsDao = ((SpotEventDetailInterface) activity).getReviewsDao();
                    Cursor cursor = reviewsDao.query();
                    // The empty-review view is hidden only when the cursor has rows. A null or
                    // empty cursor leaves it visible.
                    if (cursor != null && cursor.getCount() > 0) {
                        try {
                            LinearLayout linearLayout;
                            EllipsizingTextView commentTextView;
                            TextView usernameTextView;
                            RatingBar ratingBar;

                            // Fills up to three review slots, one per row. For example, five rows
                            // fill kuchikomi01 to kuchikomi03 and the loop stops when i reaches 4,
                            // while a single row fills only kuchikomi01.
                            if (cursor.moveToFirst()) {
                                int i = 1;
                                while (true) {
                                    // The slot number is copied into a final local so each click
                                    // listener keeps its own value. Slots 1 to 3 pass 1 to 3 to
                                    // the review list, while the "all" link passes 0.
                                    final int listCount = i;
                                    String resourceName = "kuchikomi0" + i;
                                    linearLayout = (LinearLayout) view.findViewById(getResources().getIdentifier(resourceName, "id", activity.getPackageName()));
                                    linearLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            moveToSpotEventReviewListActivity(listCount);
                                        }
                                    });

                                    linearLayout.setVisibility(View.VISIBLE);
                                    // The divider is shown only from the second slot onward, so
                                    // the first review has none above it.
                                    if (i > 1) {
                                        linearLayout.findViewById(R.id.kuchikomi_divider).setVisibility(View.VISIBLE);
                                    }
                                    commentTextView = (EllipsizingTextView) linearLayout.findViewById(R.id.comment);
                                    ratingBar = (RatingBar) linearLayout.findViewById(R.id.ratingBar);
                                    usernameTextView = (TextView) linearLayout.findViewById(R.id.username);

                                    // Reads cursor column 7 as the comment, column 8 as the rating
                                    // and column 1 as the user name, so the DAO's column order
                                    // must match.
                                    commentTextView.setText(cursor.getString(7));
                                    ratingBar.setRating(cursor.getFloat(8));
                                    usernameTextView.setText(cursor.getString(1));

                                    i++;
                                    // The row is advanced before the count check, so the loop ends
                                    // either on the last row or once three slots are filled.
                                    if (!cursor.moveToNext() || i >= 4) {
                                        break;
                                    }
                                }
                                // The "all reviews" link is only wired and shown when the cursor
                                // could move to a first row.
                                view.findViewById(R.id.kuchikomi_all).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        moveToSpotEventReviewListActivity(0);
                                    }
                                });
                                view.findViewById(R.id.kuchikomi_all).setVisibility(View.VISIBLE);
                            }
                        } catch (SQLiteException e) {
                        } finally {
                            // The cursor is closed in finally, whether rows were read or an
                            // SQLiteException was swallowed.
                            cursor.close();
                        }
                        // This runs after the cursor is closed. It depends only on the earlier row
                        // count, not on whether the slots were filled without error.
                        mRatingEmptyView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Lets the host switch the loading view, for example back to child 0 while a new record loads.
     */
    public ViewSwitcher getLoadingSwitcher() {
        return mLoadingSwitcher;
    }

    /**
     * Returns null until initClickAdView has run with an attached fragment and a created view.
     */
    public ClickAdView getClickAdView() {
        return mClickAdView;
    }

    /**
     * Must be called after onCreateView while attached; otherwise it does nothing and the ad view
     * field stays unset.
     */
    public void initClickAdView() {
        FragmentActivity activity = getActivity();
        View view = getView();
        if (activity != null && view != null) {
            mClickAdView = (ClickAdView) view.findViewById(R.id.click_ad);
            // The stored vid is used when present. Otherwise a value is derived by passing
            // UuidManager's UUID through CommonUtils.convertMD5 for this call, and nothing is
            // stored back.
            String vid = SharedPreferencesUtils.getVid(mAppContext);
            if (TextUtils.isEmpty(vid)) {
                UuidManager uuidManager = new UuidManager(mAppContext);
                vid = CommonUtils.convertMD5(uuidManager.getUUID());
            }
            mClickAdView.setVid(vid);
            // Each ad click reads the clicked view's tag as a URL string and opens it with
            // ACTION_VIEW.
            mClickAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveToHotelDetail((String) view.getTag());
                }
            });
        }
    }

    /**
     * Keeps the "more" setup in the layout listener to a single run per caption set in update().
     */
    boolean isExecutionMoreCaption = false;

    /**
     * Sets the five panel headings from the host's labels. The host must implement
     * SpotEventDetailInterface here, because the cast is unchecked.
     */
    private void initSetText(View view){
    	FragmentActivity activity = getActivity();
        ((TextView) view.findViewById(R.id.category_title)).setText(((SpotEventDetailInterface)activity).getTextLabel(LABEL_CATEGORY_TITLE));
        ((TextView) view.findViewById(R.id.period_title)).setText(((SpotEventDetailInterface)activity).getTextLabel(LABEL_PERIOD_TITLE));
        ((TextView) view.findViewById(R.id.price_title)).setText(((SpotEventDetailInterface)activity).getTextLabel(LABEL_PRICE_TITLE));
        ((TextView) view.findViewById(R.id.info_title)).setText(((SpotEventDetailInterface)activity).getTextLabel(LABEL_INFO_TITLE));
        ((TextView) view.findViewById(R.id.contact_title)).setText(((SpotEventDetailInterface)activity).getTextLabel(LABEL_CONTACT_TITLE));
    }
    
    /**
     * Caches view references once per created view. update() and the listeners use these fields
     * without looking the views up again.
     */
    private void initViewsFindViewById(View view) {
        mLoadingSwitcher = (ViewSwitcher) view.findViewById(R.id.loadingSwitcher);
        mPictureImageView = (WebImageView) view.findViewById(R.id.picture);
        mMorePictureView = view.findViewById(R.id.more_picture);
        mCaptionTextView = (EllipsizingTextView) view.findViewById(R.id.caption);
        mIconRepoAddSpotFav = view.findViewById(R.id.iconRepoAddSpotFav);
        mReviewButton = view.findViewById(R.id.post_rating_button);
        mRatingEmptyView = view.findViewById(R.id.rating_empty);

        /* アドレス */
        mAddressPanelView = view.findViewById(R.id.address_panel);
        mZipcodeTextView = (TextView) view.findViewById(R.id.zipcode);
        mAddressTextView = (TextView) view.findViewById(R.id.address);

        /* 地図 */
        mMapPanelView = view.findViewById(R.id.map_panel);
        // The map panel's original background, icon and text colours are saved before any disabled
        // styling is applied, so update() can restore them.
        mMapPanelBackground = mMapPanelView.getBackground();
        mMapPanelIcon = ((ImageView) view.findViewById(R.id.map_panel_icon)).getDrawable();
        mMapPanelTextColors = ((TextView) view.findViewById(R.id.map_panel_text)).getTextColors();
        mRouteSearchButtonView = view.findViewById(R.id.route_search_button);

        /* カテゴリ */
        mCategoryPanelView = view.findViewById(R.id.category_panel);
        mCategoryTextView = (TextView) view.findViewById(R.id.category);

        /* アクセス */
        mAccessPanelView = view.findViewById(R.id.access_panel);
        mAccessTextView = (TextView) view.findViewById(R.id.access);

        /* 期間 */
        mPeriodPanelView = view.findViewById(R.id.period_panel);
        mPeriodTextView = (TextView) view.findViewById(R.id.period);

        /* 料金 */
        mPricePanelView = view.findViewById(R.id.price_panel);
        mPriceTextView = (TextView) view.findViewById(R.id.price);

        /* 施設情報 */
        mFacilityPanelLayout = (LinearLayout) view.findViewById(R.id.facility_panel);

        /* 補足情報 */
        mInfoPanelView = view.findViewById(R.id.info_panel);
        mInfoTextView = (TextView) view.findViewById(R.id.info);

        /* お問い合わせ */
        mContactPanelView = view.findViewById(R.id.contact_panel);
        mContactTextView = (TextView) view.findViewById(R.id.contact);

        /* HP */
        mHpPanelView = view.findViewById(R.id.hp_panel);
        mHpTextView = (TextView) view.findViewById(R.id.hp);

        /* 最終更新日時（イベント）*/
        mLastUpdatePanelView = view.findViewById(R.id.last_update_panel);
        mLastUpdateTextView = (TextView) view.findViewById(R.id.last_update);

        /* 周辺の宿を検索ボタン（観光スポット・イベントで表示される） */
        mHotelSearchButton = (Button) view.findViewById(R.id.hotel_search_button);

        /* 周辺の観光スポット検索ボタン（観光スポット・イベントで表示される） */
        mSightseeingSearchButton = (Button) view.findViewById(R.id.sightseeing_search_button);

        /* 宿詳細ブラウザボタン（宿で表示される） */
        mHotelDetailBrowserButton = (Button) view.findViewById(R.id.hotelDetailBrowserButton);

        /* 免責・注釈（宿で表示される） */
        mCautionsTextView = (TextView) view.findViewById(R.id.cautionsText);


        mLaunchAppRectView = view.findViewById(R.id.launch_app_panel);

        // Event独自のカレンダー登録ボタン
        if (mKind == KIND_EVENT) {
            // Only events look this button up, so for spots and hotels this field stays null and
            // must not be used.
            mCalendarRegistryButtonView = view.findViewById(R.id.event_calendar_registry_button);
        }
    }

    /**
     * Sets up the collapsible caption. A global layout listener detects captions longer than
     * MAX_CAPTION_LINES and shows the "more" control, and tapping that control shows the full
     * text.
     */
    private void setCaptionOnClickListener(final View view) {
        ViewTreeObserver vto = mCaptionTextView.getViewTreeObserver();
        final LinearLayout moreCaption = (LinearLayout) view.findViewById(R.id.more_caption);
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This listener fires on every layout pass of the tree. The flag, reset in
                // update(), limits the truncate-and-show step to one run per caption, so the
                // control is not shown again after expanding.
                if (mCaptionTextView.getLineCount() > MAX_CAPTION_LINES && !isExecutionMoreCaption) {//初回及び適時描画時にも処理に入ってくる
                	isExecutionMoreCaption=true;
                    mCaptionTextView.setMaxLines(MAX_CAPTION_LINES);
                    mCaptionTextView.setEllipsize(TextUtils.TruncateAt.END);
                    moreCaption.setVisibility(View.VISIBLE);
                }
            }
        });
        // Expanding removes the line limit and hides the control. Because the flag stays true, the
        // layout listener does not collapse the text again.
        moreCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreCaption.setVisibility(View.GONE);
                mCaptionTextView.setMaxLines(Integer.MAX_VALUE);
            }
        });
    }

    /**
     * Returns capture group 1 of the first match of regex in targetString, or null when there is
     * no match. The regex must contain at least one group.
     */
    private String extractMatchString(String regex,
                                      String targetString) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(targetString);
        String result = null;
        if (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }

    /**
     * Spots show period alone. Events join period and periodDetail with a newline, so "A" and "B"
     * give "A\nB", and either alone is shown without a newline. Hotels show nothing.
     */
    private void updatePeriodtext() {
        if (mKind == KIND_SPOT) {
            if (!TextUtils.isEmpty(mSpotEventDetail.period)) {
                mPeriodTextView.setText(mSpotEventDetail.period);
                mPeriodPanelView.setVisibility(View.VISIBLE);
            }
        } else if (mKind == KIND_EVENT) {
            // The newline is only added when both parts exist, so a lone periodDetail has no
            // leading blank line.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(mSpotEventDetail.period)) {
                builder.append(mSpotEventDetail.period);
            }
            if (!TextUtils.isEmpty(mSpotEventDetail.periodDetail)) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(mSpotEventDetail.periodDetail);
            }
            if (builder.length() > 0) {
                mPeriodTextView.setText(builder.toString());
                mPeriodPanelView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds one inflated row per facility entry, with the key as the label and the value as the
     * text, in the map's iteration order. update() clears the old rows before this runs, and it
     * needs an attached activity for the inflater.
     */
    private void updateFacilityText() {
        FragmentActivity activity = getActivity();
        if (mSpotEventDetail.facility != null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            for (Map.Entry<String, String> entry : mSpotEventDetail.facility.entrySet()) {
                // Inflated with a null parent and then added to the panel, so each row gets the
                // panel's default layout parameters.
                View view = inflater.inflate(R.layout.spot_detail_item, null);
                ((TextView) view.findViewById(R.id.btn_facility)).setText(entry
                        .getKey());
                ((TextView) view.findViewById(R.id.facility)).setText(entry
                        .getValue());
                mFacilityPanelLayout.addView(view);
            }
            mFacilityPanelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Event-only last-update text. The panel stays hidden when the text is empty.
     */
    private void updateLastUpdateText() {
        if (!TextUtils.isEmpty(mSpotEventDetail.lastUpdate)) {
            mLastUpdateTextView.setText(mSpotEventDetail.lastUpdate);
            mLastUpdatePanelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The category panel shows category for spots and place for events under the same heading.
     * Hotels leave it hidden.
     */
    private void updateCategoryText() {
        if (mKind == KIND_SPOT) {
            if (!TextUtils.isEmpty(mSpotEventDetail.category)) {
                mCategoryTextView.setText(mSpotEventDetail.category);
                mCategoryPanelView.setVisibility(View.VISIBLE);
            }
        } else if (mKind == KIND_EVENT) {
            if (!TextUtils.isEmpty(mSpotEventDetail.place)) {
                mCategoryTextView.setText(mSpotEventDetail.place);
                mCategoryPanelView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The info panel shows info for spots and sponsor for events. Hotels leave it hidden.
     */
    private void updateInfoText() {
        if (mKind == KIND_SPOT) {
            if (!TextUtils.isEmpty(mSpotEventDetail.info)) {
                mInfoTextView.setText(mSpotEventDetail.info);
                mInfoPanelView.setVisibility(View.VISIBLE);
            }
        } else if (mKind == KIND_EVENT) {
            if (!TextUtils.isEmpty(mSpotEventDetail.sponsor)) {
                mInfoTextView.setText(mSpotEventDetail.sponsor);
                mInfoPanelView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the given URL string with ACTION_VIEW. It is used for ad clicks, whose tag holds the
     * URL.
     */
    private void moveToHotelDetail(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the event or spot review list with the host's JWS parameters and the record name as
     * the title. Hotels produce no intent. The sortKey argument is not added to the intent.
     */
    private void moveToSpotEventReviewListActivity(int sortKey) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof SpotEventDetailInterface) {
            Intent intent = null;

            if (mKind == KIND_EVENT) {
                intent = new Intent(activity, EventReviewListActivity_.class);
                intent.putExtra("jws_params", ((SpotEventDetailInterface) activity).getJwsParams());
                intent.putExtra("title", mSpotEventDetail.name);
            } else if (mKind == KIND_SPOT) {
                intent = new Intent(activity, SpotReviewListActivity_.class);
                intent.putExtra("jws_params", ((SpotEventDetailInterface) activity).getJwsParams());
                intent.putExtra("title", mSpotEventDetail.name);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Index of the chosen transport in the route dialog: 0 car, 1 public transport, 2 walking, and
     * -1 before any choice. It persists between dialog openings, so the last choice is
     * preselected.
     */
    private int mRouteSearchType = -1;

    /**
     * Shows the transport choice dialog. When OK is tapped, it builds a maps directions URL from
     * the last known device location to the record's position and opens it in the Google Maps
     * activity.
     */
    private void startRouteSearch() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialogUtils.getThemeDialog(activity)
                    .setTitle("移動手段")
                    .setSingleChoiceItems(new CharSequence[]{"車", "公共交通機関", "徒歩"}, mRouteSearchType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRouteSearchType = which;
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // OK with no transport chosen closes the dialog without searching.
                        if (mRouteSearchType == -1) return;
                        // 位置情報取得
                        Location currentLocation = LocationUtils.getLastKnownLocation(activity.getApplicationContext());
                        // Without a last known location there is no start point, so an error
                        // dialog is shown instead.
                        if (currentLocation == null) {
                            new ErrorDialogFragment().show(getFragmentManager(), DIALOG_TAG_ERROR_UNKOWN_LOCATION);
                            return;
                        }
                        // The destination comes from the record's integer y and x, converted to a
                        // LatLng by GeoPointUtils, so both coordinates must be present. update()
                        // only shows the route button when they are.
                        LatLng targetPoint = GeoPointUtils.toWorldGeoPoint(mSpotEventDetail.y.intValue(), mSpotEventDetail.x.intValue());
                        double sLat = currentLocation.getLatitude();
                        double sLng = currentLocation.getLongitude();
                        double eLat = targetPoint.latitude;
                        double eLng = targetPoint.longitude;
                        String routeKey;
                        // The transport index is mapped to the URL's dirflg value: 0 gives "d", 1
                        // gives "r", and 2 or any other value gives "w".
                        switch (mRouteSearchType) {
                            case 1:
                                routeKey = "r";
                                break;
                            case 0:
                                routeKey = "d";
                                break;
                            case 2:
                            default:
                                routeKey = "w";
                                break;
                        }
                        // Start and end are written as latitude,longitude pairs. For example, a
                        // start of 35.0,139.0 gives "saddr=35.0,139.0".
                        String url = "http://maps.google.com/maps?saddr=" + sLat + "," + sLng + "&daddr=" + eLat + "," + eLng + "&dirflg=" + routeKey;

                        Intent intent = new Intent().setAction(Intent.ACTION_VIEW);
                        // The intent is aimed at one specific maps activity by class name, so it
                        // only resolves when that component is installed.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity").setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Resumes route search after the permission prompt. The permission group is checked again
     * rather than trusting grantResults, and on denial an explanation dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass only.
        if (requestCode == REQUEST_PERMISSION) {
            // パーミッションの結果を再チェックする
            int permission = PermissionUtil.checkPermissionGroup(null, this, PermissionUtil.PERMISSION_GROUP_LOCATION);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                // パーミッションが許可されたため経路検索を行う
                startRouteSearch();
            } else {
                // Posting to a Handler defers showing the denial dialog until this callback has
                // returned.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // アプリ側への通知ダイアログの表示
                        PermissionDeniedDialogFragment permissionDeniedDialogFragment = PermissionDeniedDialogFragment.newInstance(
                                R.string.runtime_permission_denied_location_title,
                                R.string.runtime_permission_denied_location);
                        permissionDeniedDialogFragment.show(getChildFragmentManager(), null);
                    }
                });
            }
        }
    }

    /**
     * Simple dialog telling the user the current location is unknown. It has one OK button that
     * only closes it.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The builder needs a themed activity, so no dialog is built when the fragment is
            // detached.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(activity);
                builder.setMessage(R.string.error_unknown_location)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                return builder.create();
            }
            return null;
        }
    }
}
