/*
 * Builds the user's "my page": a list of sightseeing-history rows under a header that shows
 * favorite counts, a login prompt, reaction totals and the newest plan and report. On every
 * resume, getMyPageInfo clears three completion flags and starts cursor loaders for spot
 * bookmarks, event bookmarks and history. If a saved login and an access token exist, it fires
 * background fetches for user info, the plan list and the report list, and asks a fragment found
 * by tag for the favorite-report count; otherwise it switches to the logout view. Results come
 * back on the UI thread through update methods that set their flag and call showLoginView, which
 * hides the progress overlay only once all three fetches have arrived and no logout was triggered.
 * Auth failures lead to the logout view; other failures show a retry panel whose button reruns the
 * whole sequence.
 */
package net.brisavik.android.kankou.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.AbstractBaseActivity;
import net.brisavik.android.kankou.activity.FavoriteActivity_;
import net.brisavik.android.kankou.activity.MyPageActivity;
import net.brisavik.android.kankou.activity.RMyFavoriteRepoListActivity_;
import net.brisavik.android.kankou.activity.RPlanRepoEditActivity_;
import net.brisavik.android.kankou.activity.RPlanRepoListActivity_;
import net.brisavik.android.kankou.activity.SpotEventDetailActivity;
import net.brisavik.android.kankou.adapter.SightseeingHistoryListAdapter;
import net.brisavik.android.kankou.api.AccessTokenUtil;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RUserInfoClient;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.dao.SightseeingHistoryDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.RUserInfo;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.util.RyoteiSearchUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * マイページ.
 *
 */
@EFragment(R.layout.fragment_mypage)
@OptionsMenu(R.menu.fragment_mypage)
public class MyPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on, so each must stay distinct. Any
     * other id gets an EmptyCursorLoader, whose result onLoadFinished ignores.
     */
    private static final int LOADER_SPOT_BOOKMARK = 1;
    private static final int LOADER_EVENT_BOOKMARK = 2;
    private static final int LOADER_HISTORY = 3;

    /**
     * Fields injected by AndroidAnnotations; they are usable only from initAfterViews onward.
     */
    @SystemService
    LayoutInflater mInflater;
    @ViewById(R.id.error_text)
    TextView mErrorText;
    @ViewById(R.id.error)
    View mErrorView;
    @ViewById(R.id.button_retry)
    Button mRetryButton;
    @ViewById(R.id.progress_error)
    View mProgressErrorView;
    @ViewById(R.id.progress)
    View mProgressView;
    @ViewById(android.R.id.list)
    ListView mListView;
    ProgressDialog mProgressDialog;

    /**
     * Children of the list header, looked up from mHeaderView in initAfterViews, so they are null
     * until that method has run.
     */
    private ViewGroup mLoginLayout;
    private TextView mMyPlanCountText;
    private ViewGroup mMyPlanFirstCassette;
    private View mMyPlanLayout;
    private TextView mMyRepoCountText;
    private ViewGroup mMyRepoFirstCassette;
    private View mMyRepoLayout;
    private View mMyPlanLink;
    private View mMyRepoLink;
    private TextView mPageViewText;
    private TextView mReferencedText;
    private TextView mFavoritedText;
    private TextView mReviewedText;
    private TextView mLikedPhotoText;
    private TextView mCopiedText;

    private TextView mFavoriteRepoCount;

    private View mUserInfoLayout;
    private View mHeaderView;
    /**
     * Set to true by updateRUserInfo, updatePlanList and updateRepoList, and cleared by
     * getMyPageInfo. showLoginView treats the three together as the signal that the logged-in
     * header is complete.
     */
    private volatile boolean mGotRUserInfo;
    private volatile boolean mGotPlanList;
    private volatile boolean mGotRepoList;
    /**
     * Set by showLogoutView so that later showLoginView calls from still-running fetches cannot
     * hide the overlay. It is reset only at the next getMyPageInfo.
     */
    private boolean mLogoutMode;

    SightseeingHistoryDao mSightseeingHistoryDao;
    SpotBookmarkDao mSpotBookmarkDao;
    EventBookmarkDao mEventBookmarkDao;
    SightseeingHistoryListAdapter mListAdapter;
    /**
     * Bookmark counts where -1 means "not loaded yet"; onCreateLoader and getRepoFavoriteCount set
     * it. The update methods draw nothing while a needed count is negative. Example: spot count 3
     * arrives while the event count is still -1, so nothing changes; when the event count 2
     * arrives, the badge shows 5.
     */
    private int mSpotBookmarkCount;
    private int mEventBookmarkCount;
    private int mRepoBookmarkCount;
    /**
     * Application context taken in onAttach, used by the DAOs, the login and token checks, and the
     * empty loader instead of the activity.
     */
    private Context mAppContext;
    private TextView mHistoryHeader;
    private View mDivider;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
        mSightseeingHistoryDao = new SightseeingHistoryDao(mAppContext);
        mSpotBookmarkDao = new SpotBookmarkDao(mAppContext);
        mEventBookmarkDao = new EventBookmarkDao(mAppContext);
    }

    @AfterViews
    void initAfterViews() {
        // The header is added only while the list has none. Passing false for isSelectable keeps
        // header taps from reaching the item click listener below.
        if (mListView.getHeaderViewsCount() == 0) {
            mHeaderView = mInflater.inflate(R.layout.header_mypage, mListView, false);
            mListView.addHeaderView(mHeaderView, null, false);
        }

        // The adapter starts with no cursor; the history loader supplies one later through
        // changeCursor in onLoadFinished.
        mListAdapter = new SightseeingHistoryListAdapter(getActivity(), null);
        mListView.setDivider(null);
        mListView.setAdapter(mListAdapter);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);

        // All lookups go through mHeaderView, so they depend on the header having been inflated
        // above.
        mLoginLayout = (ViewGroup) mHeaderView.findViewById(R.id.layout_login);
        mMyPlanLayout = mHeaderView.findViewById(R.id.layout_myplan);
        mMyPlanFirstCassette = (ViewGroup) mHeaderView.findViewById(R.id.layout_plan_cassette);
        mMyPlanLink = mHeaderView.findViewById(R.id.layout_myplan_link);
        mMyPlanCountText = (TextView) mHeaderView.findViewById(R.id.text_myplan_count);
        mMyRepoLayout = mHeaderView.findViewById(R.id.layout_myrepo);
        mMyRepoFirstCassette = (ViewGroup) mHeaderView.findViewById(R.id.layout_repo_cassette);
        mMyRepoLink = mHeaderView.findViewById(R.id.layout_myrepo_link);
        mMyRepoCountText = (TextView) mHeaderView.findViewById(R.id.text_myrepo_count);
        mUserInfoLayout = mHeaderView.findViewById(R.id.layout_userinfo);
        mPageViewText = (TextView) mHeaderView.findViewById(R.id.text_pageview);
        mReferencedText = (TextView) mHeaderView.findViewById(R.id.text_referenced);
        mFavoritedText = (TextView) mHeaderView.findViewById(R.id.text_favorited);
        mReviewedText = (TextView) mHeaderView.findViewById(R.id.text_reviewed);
        mLikedPhotoText = (TextView) mHeaderView.findViewById(R.id.text_liked_photo);
        mCopiedText = (TextView) mHeaderView.findViewById(R.id.text_copied);
        mFavoriteRepoCount = (TextView) mHeaderView.findViewById(R.id.favorite_repo_count);
        mHistoryHeader = (TextView) mHeaderView.findViewById(R.id.historyHeader);
        mDivider = mHeaderView.findViewById(R.id.divider);

        // Starting state: the overlay with its spinner covers the content and the error panel is
        // hidden, until showLoginView, showLogoutView or showRetryView changes it.
        mProgressErrorView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        // Retry restores the spinner state and repeats the full load, exactly as onResume does.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressErrorView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                getMyPageInfo();
            }
        });

        mHeaderView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Only a MyPageActivity host can start the login flow; under any other host the
                // button does nothing.
                if (activity instanceof MyPageActivity) {
                    ((MyPageActivity) activity).goLogin();
                }
            }
        });

        mHeaderView.findViewById(R.id.layout_favorite_spot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goFavoriteList();
            }
        });

        mHeaderView.findViewById(R.id.layout_favorite_repo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goFavoriteRepoList();
            }
        });

        mMyPlanLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRMyPlan();
            }
        });

        mMyRepoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRMyRepo();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header row and, with a CursorAdapter, returns
                // the shared cursor moved to the tapped row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (null != cursor) {
                    Intent intent = new Intent(getActivity(), SpotEventDetailActivity.class);
                    // ジャンルコードが無ければイベント、あればスポット
                    if (cursor.getString(cursor.getColumnIndex("kankou_middle_genre_code")) == null) {
                        intent.putExtra("id", cursor.getString(1));
                        intent.putExtra("picture", cursor.getString(11));
                        intent.putExtra("key_event_name", cursor.getString(4));
                        intent.putExtra("detail_type", DetailType.EVENT);
                    } else {
                        intent.putExtra("id", cursor.getString(1));
                        intent.putExtra("picture", cursor.getString(11));
                        intent.putExtra("key_spot_name", cursor.getString(4));
                        intent.putExtra("detail_type", DetailType.SPOT);
                    }
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        getMyPageInfo();
    }

    private void getMyPageInfo() {
        // The flags are cleared first so that results from an earlier round cannot complete the
        // new one.
        mLogoutMode = false;
        mGotPlanList = false;
        mGotRepoList = false;
        mGotRUserInfo = false;
        getFavoriteCount();
        getHistory();
        if (autoLoginCheck()) {
            updateNickname();
        } else {
            showLogoutView();
        }
    }

    /**
     * Returns true only when auto-login is saved or the has-login flag is set, and an access token
     * is also available. In every other case the stored token is removed, so a token without a
     * login record is discarded.
     */
    private boolean autoLoginCheck() {
        if (new LoginDao(mAppContext).load().mAutoLogin
                || SharedPreferencesUtils.getHasLogin(mAppContext)) {
            if (AccessTokenUtil.isAccessTokenAvailable(mAppContext)) {
                return true;
            }
        }
        AccessTokenUtil.removeAccessToken(mAppContext);
        return false;
    }

    @UiThread
    void updateLoginButtonText(boolean isAccessTokenAvailable) {
        if (null != getActivity()) {
            if (isAccessTokenAvailable) {
                mLoginLayout.setVisibility(View.GONE);
            } else {
                mLoginLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @UiThread
    void updateNickname() {
        if (null != getActivity()) {
            getRUserInfo();
            getRepoList();
            getPlanList();
            getRepoFavoriteCount();
        }
    }

    @Background
    void getRUserInfo() {
        Context context = getActivity();
        if (null != context) {
            try {
                updateRUserInfo(new RUserInfoClient(context).request());
            } catch (JalanRestClient.InvalidAuthException e) {
                showLogoutView();
            } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
                showRetryView();
            }
        }
    }

    @Background
    void getPlanList() {
        Context context = getActivity();
        if (null != context) {
            try {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("ryoteiType", String.valueOf(RyoteiSearchClient.RYOTEI_TYPE_PLAN));
                paramMap.put("displayFrom", "1");
                paramMap.put("displayPerPage", "1");
                updatePlanList(new RyoteiSearchClient(context).searchWithParamToken(paramMap));
            } catch (JalanRestClient.InvalidAuthException e) {
                showLogoutView();
            } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
                showRetryView();
            }
        }
    }

    @Background
    void getRepoList() {
        Context context = getActivity();
        if (null != context) {
            try {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("ryoteiType", String.valueOf(RyoteiSearchClient.RYOTEI_TYPE_REPO));
                paramMap.put("displayFrom", "1");
                paramMap.put("displayPerPage", "1");
                updateRepoList(new RyoteiSearchClient(context).searchWithParamToken(paramMap));
            } catch (JalanRestClient.InvalidAuthException e) {
                showLogoutView();
            } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
                showRetryView();
            }
        }
    }

    @Background
    void getRepoFavoriteCount() {
        mRepoBookmarkCount = -1;
        FragmentManager manager = getFragmentManager();
        if (null != manager) {
            Fragment fragment = manager.findFragmentByTag("r_my_favorite_repo_list_api_fragment");
            if (fragment instanceof RMyFavoriteRepoListApiFragment) {
                ((RMyFavoriteRepoListApiFragment)fragment).startQuery(new RPlanRepoListFragmentInterface() {
                    @Override
                    public void onStartQuery(String query) { }

                    @Override
                    public void onResultQuery(String query, int pageAddHeader, int resultCount) {
                        if (null != getActivity()) {
                            mRepoBookmarkCount = resultCount;
                            updateFavoriteRepoCount();
                            showLoginView();
                        }
                    }

                    @Override
                    public void onFinishQuery() { }

                    @Override
                    public void onInvalidAuthException() {
                        showLogoutView();
                    }

                    @Override
                    public void onFailedQuery(Exception e) {
                        showRetryView();
                    }

                    @Override
                    public void onResetQuery(String query) { }
                }, 1);
            }
        }
    }

    @UiThread
    void updateRUserInfo(RUserInfo rUserInfo) {
        if (null != getActivity()) {
            mGotRUserInfo = true;
            if (null == rUserInfo) {
                mUserInfoLayout.setVisibility(View.GONE);
            } else {
                mPageViewText.setText(RyoteiSearchUtil.getMyPageReactionOmissionCount(ruserInfoToString(rUserInfo.pvTotal)));
                mReferencedText.setText(RyoteiSearchUtil.getMyPageReactionOmissionCount(ruserInfoToString(rUserInfo.referenceTotal)));
                mFavoritedText.setText(RyoteiSearchUtil.getMyPageReactionOmissionCount(ruserInfoToString(rUserInfo.clipTotal)));
                mReviewedText.setText(RyoteiSearchUtil.getMyPageReactionOmissionCount(ruserInfoToString(rUserInfo.reviewTotal)));
                mLikedPhotoText.setText(RyoteiSearchUtil.getMyPageReactionOmissionCount(ruserInfoToString(rUserInfo.likePictTotal)));
                mCopiedText.setText(RyoteiSearchUtil.getMyPageReactionOmissionCount(ruserInfoToString(rUserInfo.copyTotal)));
                mUserInfoLayout.setVisibility(View.VISIBLE);
            }
            showLoginView();
        }
    }

    /**
     * Maps a missing total to a placeholder string resource instead of "null". For example, 1234L
     * becomes "1234" before formatting.
     */
    String ruserInfoToString(Long value) {
        if (null == value) {
            return getString(R.string.mypage_ruserinfo_null);
        } else {
            return String.valueOf(value);
        }
    }

    @UiThread
    void updatePlanList(RyoteiSearch ryoteiSearch) {
        if (null != getActivity()) {
            mGotPlanList = true;
            if (null == ryoteiSearch) {
                mMyPlanLayout.setVisibility(View.GONE);
            } else {
                showPlanRepoCassette(mMyPlanFirstCassette, ryoteiSearch, RyoteiSearchClient.RYOTEI_TYPE_PLAN);
                mMyPlanCountText.setText(String.valueOf(ryoteiSearch.numberOfResults));
                mMyPlanLayout.setVisibility(View.VISIBLE);
            }
            showLoginView();
        }
    }

    @UiThread
    void updateRepoList(RyoteiSearch ryoteiSearch) {
        if (null != getActivity()) {
            mGotRepoList = true;
            if (null == ryoteiSearch) {
                mMyRepoLayout.setVisibility(View.GONE);
            } else {
                showPlanRepoCassette(mMyRepoFirstCassette, ryoteiSearch, RyoteiSearchClient.RYOTEI_TYPE_REPO);
                mMyRepoCountText.setText(String.valueOf(ryoteiSearch.numberOfResults));
                mMyRepoLayout.setVisibility(View.VISIBLE);
            }
            showLoginView();
        }
    }

    /**
     * removeAllViews first, so repeated resumes do not stack items. inflate with attachToRoot true
     * returns the layout itself, so the lookups and the click listener below act on the container.
     */
    private void showPlanRepoCassette(ViewGroup layout, RyoteiSearch ryoteiSearch, final int ryoteiType) {
        layout.removeAllViews();
        View planRepoCassetteItem = mInflater.inflate(R.layout.mypage_ryotei_item, layout, true /* attachToRoot */);
        final ImageView imgPicture = (ImageView) planRepoCassetteItem.findViewById(R.id.picture);
        TextView textLatestLabel = (TextView) planRepoCassetteItem.findViewById(R.id.text_latest_label);
        TextView textStatus = (TextView) planRepoCassetteItem.findViewById(R.id.text_status);
        final TextView textTitle = (TextView) planRepoCassetteItem.findViewById(R.id.text_title);
        TextView textDate = (TextView) planRepoCassetteItem.findViewById(R.id.text_date);
        final RyoteiSearch.Ryotei ryotei;
        // Only the first entry is used, and only when the list is non-null, non-empty and its
        // first element is non-null; otherwise the placeholder branch runs.
        if (null != ryoteiSearch.ryotei
                && !ryoteiSearch.ryotei.isEmpty()
                && null != ryoteiSearch.ryotei.get(0)) {
            ryotei = ryoteiSearch.ryotei.get(0);
            // The image loads only when imgId is present, although the URL comes from imgUrlL. On
            // a load error Picasso shows the fallback drawable, and the callback switches to
            // CENTER_INSIDE like the no-image branch does.
            if (!TextUtils.isEmpty(ryotei.imgId)) {
                Picasso.with(getActivity()).load(ryotei.imgUrlL).error(R.drawable.ic_photo_white).into(imgPicture, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        imgPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                });
            } else {
                imgPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Picasso.with(getActivity()).load(R.drawable.ic_photo_white).into(imgPicture);
            }
            // ryoteiType is a string here, so it is compared with the int constant converted to
            // text.
            if (ryotei.ryoteiType.equals(String.valueOf(RyoteiSearchClient.RYOTEI_TYPE_PLAN))) {
                // プランの場合は期間中かどうかを表示する
                if (TextUtils.isEmpty(ryotei.ryoteiStartDate) || TextUtils.isEmpty(ryotei.ryoteiEndDate)) {
                    textStatus.setVisibility(View.GONE);
                } else {
                    Date startDate = RyoteiSearchUtil.parseVisitDate(ryotei.ryoteiStartDate);
                    Date endDate = RyoteiSearchUtil.parseVisitEndDate(ryotei.ryoteiEndDate);
                    if ((null == startDate) || (null == endDate)) {
                        textStatus.setVisibility(View.GONE);
                    } else {
                        Date current = new Date();
                        if (startDate.before(current) && (endDate.after(current) || 1 == (endDate.compareTo(current)))) {
                            textStatus.setVisibility(View.VISIBLE);
                            textStatus.setText(R.string.mypage_plan_now);
                        }
                    }
                }
            } else if (ryotei.ryoteiType.equals(String.valueOf(RyoteiSearchClient.RYOTEI_TYPE_REPO))) {
                // リポートの場合は公開かプライベートかを表示する
                textStatus.setVisibility(View.VISIBLE);
                // The value "2" selects the public label; any other value shows the private label.
                if (ryotei.publicationKbn.equals("2")) {
                    textStatus.setText(R.string.mypage_repo_public);
                } else {
                    textStatus.setText(R.string.repo_publication_kbn_private_name);
                }
            } else {
                textStatus.setVisibility(View.GONE);
            }
            textTitle.setText(ryotei.title);
            // The start–end text is set only while attached, because the formatter needs a
            // context.
            Context context = getActivity();
            if (null != context) {
                textDate.setText(RyoteiSearchUtil.toStartEndDate(context, ryotei.ryoteiStartDate, ryotei.ryoteiEndDate));
            }
            // Tapping opens the edit screen for this item in token-authenticated, editable mode,
            // using the captured type and ryotei id.
            planRepoCassetteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), RPlanRepoEditActivity_.class);
                    intent.putExtra("ryotei_type", ryoteiType);
                    intent.putExtra("key_use_auth_token", true);
                    intent.putExtra("key_is_editable", true);
                    intent.putExtra("key_ryotei_id", ryotei.ryoteiId);
                    startActivity(intent);
                }
            });
        } else {
            // With no entry: a placeholder image, no status or date, and a default title chosen by
            // type.
            imgPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Picasso.with(getActivity()).load(R.drawable.ic_photo_white).into(imgPicture);
            textStatus.setVisibility(View.GONE);
            textDate.setText(null);
            showLatestTitle(ryoteiType, textTitle);
        }
        // The label is set in both branches, so it always matches the cassette's type.
        showLatestLabel(ryoteiType, textLatestLabel);
    }

    /**
     * initLoader creates a loader the first time. Later calls reuse it and redeliver its last
     * cursor, so onCreateLoader, and its -1 reset, runs only on creation.
     */
    void getFavoriteCount() {
        LoaderManager manager = getLoaderManager();
        manager.initLoader(LOADER_SPOT_BOOKMARK, null, this);
        manager.initLoader(LOADER_EVENT_BOOKMARK, null, this);
    }

    /**
     * The badge shows the sum of spot and event bookmarks and is hidden when both are zero.
     * Example: spot 3 and event 0 shows "3". Nothing changes while either count is still -1.
     */
    private void updateFavoriteSpotEventCount() {
        TextView countText = (TextView) mHeaderView.findViewById(R.id.favorite_count);
        if (null != getActivity()) {
            if (0 <= mEventBookmarkCount && 0 <= mSpotBookmarkCount) {
                if (mEventBookmarkCount > 0 || mSpotBookmarkCount > 0) {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(String.valueOf(mSpotBookmarkCount + mEventBookmarkCount));
                } else {
                    countText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same rule for favorite reports: -1 leaves the badge alone, 0 hides it, and a positive count
     * shows it.
     */
    private void updateFavoriteRepoCount() {
        if (null != getActivity()) {
            if (0 <= mRepoBookmarkCount) {
                if (mRepoBookmarkCount > 0) {
                    mFavoriteRepoCount.setVisibility(View.VISIBLE);
                    mFavoriteRepoCount.setText(String.valueOf(mRepoBookmarkCount));
                } else {
                    mFavoriteRepoCount.setVisibility(View.GONE);
                }
            }
        }
    }

    @UiThread
    void showLogoutView() {
        mLogoutMode = true;
        updateLoginButtonText(false);
        mMyPlanLayout.setVisibility(View.GONE);
        mMyRepoLayout.setVisibility(View.GONE);
        mUserInfoLayout.setVisibility(View.GONE);
        mProgressErrorView.setVisibility(View.GONE);
        mFavoriteRepoCount.setVisibility(View.GONE);
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity).showLoginForcedRelease();
        }
    }

    @UiThread
    void showLoginView() {
        if (!mLogoutMode) {
            if (mGotRUserInfo && mGotPlanList && mGotRepoList) {
                updateLoginButtonText(true);
                mProgressErrorView.setVisibility(View.GONE);
            }
        }
    }

    @UiThread
    void showRetryView() {
        mProgressErrorView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    void getHistory() {
        // The history loader follows the same initLoader reuse rule as the bookmark loaders.
        LoaderManager manager = getLoaderManager();
        manager.initLoader(LOADER_HISTORY, null, this);
    }

    /**
     * 最新のプラン・リポートのラベルを表示.
     *
     * @param ryoteiType 旅程タイプ
     * @param textView   テキスト
     */
    private void showLatestLabel(int ryoteiType, TextView textView) {

        // Type values other than plan or report leave the label as inflated.
        if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
            // プラン
            textView.setText(R.string.mypage_latest_plan);
        } else if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            // リポート
            textView.setText(R.string.mypage_latest_repo);
        }
    }

    /**
     * 最新のプラン・リポートのタイトルを表示.
     *
     * @param ryoteiType 旅程タイプ
     * @param textView   テキスト
     */
    private void showLatestTitle(int ryoteiType, TextView textView) {

        // As in showLatestLabel, any other type keeps the inflated title.
        if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
            // プラン
            textView.setText(R.string.mypage_latest_title_plan_default);
        } else if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            // リポート
            textView.setText(R.string.mypage_latest_title_repo_default);
        }
    }

    /**
     * Opens the own-plan list in token-authenticated, non-selection mode.
     */
    private void goRMyPlan() {
        Intent intent = new Intent(getActivity(), RPlanRepoListActivity_.class);
        intent.putExtra("key_ryotei_type", RyoteiSearchClient.RYOTEI_TYPE_PLAN);
        intent.putExtra("key_use_auth_token", true);
        intent.putExtra("key_is_select_mode", false);
        startActivity(intent);
    }

    /**
     * Like goRMyPlan but for reports, and it also hides nicknames.
     */
    private void goRMyRepo() {
        Intent intent = new Intent(getActivity(), RPlanRepoListActivity_.class);
        intent.putExtra("key_ryotei_type", RyoteiSearchClient.RYOTEI_TYPE_REPO);
        intent.putExtra("key_use_auth_token", true);
        intent.putExtra("key_is_select_mode", false);
        intent.putExtra("key_is_show_nick_name", false);
        startActivity(intent);
    }

    public void goFavoriteList() {
        Intent intent = new Intent(getActivity(), FavoriteActivity_.class);
        startActivity(intent);
    }

    public void goFavoriteRepoList() {
        // Opens the favorite-report list with its summary turned off.
        Intent intent = new Intent(getActivity(), RMyFavoriteRepoListActivity_.class);
        intent.putExtra("key_is_show_summary", false);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_SPOT_BOOKMARK:
                mSpotBookmarkCount = -1;
                return mSpotBookmarkDao.getCursorLoader();
            case LOADER_EVENT_BOOKMARK:
                mEventBookmarkCount = -1;
                return mEventBookmarkDao.getCursorLoader(false);
            case LOADER_HISTORY:
                return mSightseeingHistoryDao.getCursorLoader();
            default:
                return new EmptyCursorLoader(mAppContext);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader instanceof EmptyCursorLoader) {
            return;
        }

        switch (loader.getId()) {
            case LOADER_SPOT_BOOKMARK:
                cursor.moveToFirst();
                mSpotBookmarkCount = cursor.getCount();
                updateFavoriteSpotEventCount();
                break;
            case LOADER_EVENT_BOOKMARK:
                cursor.moveToFirst();
                mEventBookmarkCount = cursor.getCount();
                updateFavoriteSpotEventCount();
                break;
            case LOADER_HISTORY:
                int historyCount = cursor.getCount();
                if (historyCount > 0) {
                    mHistoryHeader.setVisibility(View.VISIBLE);
                    mDivider.setVisibility(View.GONE);
                }
                mListAdapter.changeCursor(cursor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
